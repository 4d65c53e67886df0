/*
 * Turns fetched subscription text into imported nodes plus a per-entry issue list, without
 * touching the network. parse strips a BOM and trims, answers empty and HTML input directly, then
 * tries JSON shapes, Clash YAML, inline share links and one level of whole-body base64, falling
 * back to a line scan. Every result built from nodes passes through dedupe, which keeps the first
 * entry per identityKey and turns later ones into DUPLICATE issues. linkSnippet and textSnippet
 * shorten what issues echo back, and duplicates matches a result against nodes the caller already
 * holds.
 */
package com.calvovex.client.importer

import com.calvovex.client.importer.clash.ClashParser
import com.calvovex.client.importer.link.LinkResult
import com.calvovex.client.importer.link.ShareLinkParser
import com.calvovex.client.importer.model.ImportIssue
import com.calvovex.client.importer.model.ImportResult
import com.calvovex.client.importer.model.ImportedEntry
import com.calvovex.client.importer.model.IssueCode
import com.calvovex.client.importer.model.ProxyNode
import com.calvovex.client.importer.model.SourceFormat
import com.calvovex.client.importer.singbox.SingBoxParser
import com.calvovex.client.importer.text.LinkParts
import com.calvovex.client.importer.text.TextCodec
import com.calvovex.client.importer.yaml.YList
import com.calvovex.client.importer.yaml.YMap
import com.calvovex.client.importer.yaml.YNode
import com.calvovex.client.importer.yaml.YNull
import com.calvovex.client.importer.yaml.YScalar
import com.calvovex.client.importer.yaml.Yaml
import com.calvovex.client.importer.yaml.YamlException

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * 订阅导入解析器。把"拿到什么内容 → 能读出什么节点"收敛在这一处：
 * 输入是订阅拉回来的文本，输出是节点 + 逐条问题清单。不碰网络。
 *
 * 解析顺序（前一种失败就试下一种）：
 *  1. 空 → EMPTY；HTML（拿到的是网页）→ 明确报错
 *  2. JSON：sing-box 配置、{proxies}、vmess json
 *  3. Clash YAML（含顶层键，或顶层直接是代理列表）
 *  4. 分享链接（含 base64 包着的整段订阅）
 *
 * 兜底原则：任何一条坏了不影响其他——逐条放进 [ImportResult.issues]，导入照做。
 */
object Importer {

    /**
     * Starting at depth 0 means only this outermost call may try base64 decoding, so recursion is
     * at most one level deep.
     */
    fun parse(text: String): ImportResult = parse(text, 0)

    /**
     * Lenient mode lets parseToJsonElement accept input that is not strict JSON, such as unquoted
     * keys or strings.
     */
    private val json = Json {
        isLenient = true
        ignoreUnknownKeys = true
    }

    /** Clash 顶层键：出现任意一个即按 Clash YAML 解析。 */
    private val clashTopKeys =
        Regex("(?m)^(proxies|proxy-groups|proxy-providers|rules|rule-providers)\\s*:")

    private fun parse(raw: String, depth: Int): ImportResult {
        // The BOM is removed first so the startsWith checks below see the first real character.
        val t = raw.removePrefix("\uFEFF").trim()
        if (t.isEmpty()) {
            return ImportResult(SourceFormat.EMPTY, emptyList(), emptyList(), 0)
        }
        if (looksLikeHtml(t)) {
            return ImportResult(
                SourceFormat.HTML, emptyList(),
                listOf(ImportIssue("内容", null, IssueCode.NOT_NODE_LINK,
                    "不是订阅，看起来是一个网页")),
                1,
            )
        }

        // 1) JSON（sing-box 配置 / {proxies} / vmess json）
        if (t.startsWith("{") || t.startsWith("[")) {
            // A null result (not valid JSON, or no known shape) falls through, so text like "[abc"
            // is still tried as YAML or links.
            parseJson(t)?.let { return it }
        }
        // 2) Clash YAML
        if (clashTopKeys.containsMatchIn(t) || looksLikeProxyList(t)) {
            // This branch always returns, even when YAML parsing fails, so Clash-looking text is
            // never retried as links.
            return parseClashYaml(t)
        }
        // 3) 多行里直接夹着节点链接
        if (t.contains("://")) return dedupe(parseLines(t, SourceFormat.SHARE_LINKS))
        // 4) 整体 base64（很多订阅接口返回一大坨 base64）
        if (depth == 0 && TextCodec.looksLikeBase64(t)) {
            // A null or blank decode skips the base64 path and the original text goes to the line
            // scan.
            val decoded = TextCodec.decodeBase64Text(t)
            if (!decoded.isNullOrBlank()) {
                // The inner call runs at depth 1, so base64 nested inside base64 is not decoded
                // again.
                val inner = parse(decoded, depth + 1)
                // 里面是分享链接 → 算走了 base64 一层，来源记成 BASE64_LINKS
                if (inner.format == SourceFormat.SHARE_LINKS) {
                    return inner.copy(format = SourceFormat.BASE64_LINKS)
                }
                // An UNKNOWN inner result is dropped and the undecoded text is scanned instead, so
                // issues point at the original lines.
                if (inner.format != SourceFormat.UNKNOWN) return inner
            }
        }
        return dedupe(parseLines(t, SourceFormat.UNKNOWN))
    }

    private fun parseLines(text: String, format: SourceFormat): ImportResult {
        val nodes = ArrayList<ImportedEntry>()
        val issues = ArrayList<ImportIssue>()
        val subs = ArrayList<String>()
        var lineNo = 0
        for (line in text.lineSequence()) {
            val s = line.trim()
            if (s.isEmpty()) continue
            lineNo++
            val where = "第 $lineNo 行"
            val links = ShareLinkParser.linkPattern.findAll(s)
                .map { it.value.trimEnd(',', '，', '。', ';', ')', '）') }
                .toList()
            if (links.isEmpty()) {
                // 不是节点链接：整行记一条可忽略的问题
                issues += ImportIssue(where, textSnippet(s),
                    IssueCode.NOT_NODE_LINK, "不是节点链接，已跳过")
                continue
            }
            for (link in links) {
                when (val r = ShareLinkParser.parse(link)) {
                    is LinkResult.Ok -> nodes += ImportedEntry(r.node, where)
                    is LinkResult.Fail -> {
                        // Subscription URLs are collected separately and made distinct at the end,
                        // while the failure is still logged as an issue.
                        r.subscriptionUrl?.let { subs += it }
                        // The issue's url prefers the subscription URL and otherwise uses
                        // checkUrl.
                        issues += ImportIssue(
                            where, linkSnippet(link), r.code, r.reason,
                            url = r.subscriptionUrl ?: r.checkUrl,
                        )
                    }
                }
            }
        }
        // 一个节点都没有，问题也全是"不是节点链接 / 网址"：整体判 UNKNOWN
        val fmt = when {
            // A SHARE_LINKS scan with no nodes and only NOT_NODE_LINK or WEB_URL issues is
            // reported as UNKNOWN.
            nodes.isEmpty() && format == SourceFormat.SHARE_LINKS &&
                issues.none { it.code != IssueCode.NOT_NODE_LINK && it.code != IssueCode.WEB_URL } ->
                SourceFormat.UNKNOWN
            // An UNKNOWN scan that still found nodes is upgraded to SHARE_LINKS.
            format == SourceFormat.UNKNOWN && nodes.isNotEmpty() -> SourceFormat.SHARE_LINKS
            else -> format
        }
        // The count returned is the number of non-blank lines, and subscription URLs keep
        // first-seen order without repeats.
        return ImportResult(fmt, nodes, issues, lineNo, subscriptionUrls = subs.distinct())
    }

    private fun parseClashYaml(text: String): ImportResult {
        val root = try {
            Yaml.parse(text)
        } catch (e: YamlException) {
            // A syntax error still reports CLASH, with one FORMAT_ERROR issue and a count of 0.
            return ImportResult(SourceFormat.CLASH, emptyList(),
                listOf(ImportIssue("Clash 配置", null, IssueCode.FORMAT_ERROR,
                    "${e.message ?: "格式不对"}，读不下去")),
                0)
        }
        // A top-level list is wrapped as "proxies" so ClashParser always receives a map; a scalar
        // or null root gives an empty UNKNOWN result.
        val map = when (root) {
            is YMap -> root
            is YList -> YMap(mapOf("proxies" to root))
            else -> return ImportResult(SourceFormat.UNKNOWN, emptyList(), emptyList(), 0)
        }
        return dedupe(ClashParser.parse(map))
    }

    private fun parseJson(text: String): ImportResult? {
        val el = try {
            json.parseToJsonElement(text)
        } catch (e: Exception) {
            return null                       // 不是合法 JSON，交给下一种解析
        }
        // Branch order matters: an object holding both outbounds and proxies is read as sing-box.
        return when {
            // sing-box：有 outbounds / endpoints 数组
            el is JsonObject &&
                (el["outbounds"] is JsonArray || el["endpoints"] is JsonArray) ->
                dedupe(SingBoxParser.parse(el))
            // {proxies:[...]} 的 JSON 形态（clash 的 json 输出）
            el is JsonObject && el["proxies"] is JsonArray ->
                dedupe(ClashParser.parse(el.toYaml() as YMap))
            // 一段 json 列表就是 sing-box 的 outbounds（没上壳的那种）
            el is JsonArray && el.isNotEmpty() &&
                el.all { it is kotlinx.serialization.json.JsonObject &&
                    it["type"] != null && it["server"] != null } ->
                dedupe(SingBoxParser.parse(JsonObject(mapOf("outbounds" to el))))
            // vmess 节点的原始 JSON（含 add / id）→ 转成 vmess:// 链接再解析
            el is JsonObject && el["add"] != null && el["id"] != null -> {
                val link = "vmess://" + TextCodec.encodeBase64(text)
                dedupe(parseLines(link, SourceFormat.SHARE_LINKS))
            }
            else -> null
        }
    }

    /** JsonElement → YNode，复用 yaml/clash 解析器 */
    private fun JsonElement.toYaml(): YNode = when (this) {
        is JsonObject -> YMap(mapValues { it.value.toYaml() })
        is JsonArray -> YList(map { it.toYaml() })
        // quoted records whether the JSON value was a string, so "1" and 1 stay distinguishable on
        // the YAML side.
        JsonNull -> YNull
        is JsonPrimitive -> if (isString) YScalar(content, quoted = true)
        else YScalar(content, quoted = false)
    }

    /** 同一个节点只进一次，后面出现的记成重复问题 */
    private fun dedupe(r: ImportResult): ImportResult {
        val seen = HashMap<Any, ImportedEntry>()
        val kept = ArrayList<ImportedEntry>()
        val issues = ArrayList(r.issues)
        for (e in r.nodes) {
            // Entries are keyed by identityKey, so two nodes with different names but equal keys
            // still count as duplicates.
            val first = seen[e.node.identityKey]
            if (first == null) {
                seen[e.node.identityKey] = e
                kept += e
            } else {
                // The duplicate issue names the later node and cites where the first copy came
                // from.
                issues += ImportIssue(e.where, e.node.name, IssueCode.DUPLICATE,
                    "和${first.where}是同一个节点，只导入一次")
            }
        }
        // When nothing was dropped the original result is returned untouched.
        return if (kept.size == r.nodes.size) r else r.copy(nodes = kept, issues = issues)
    }

    private fun looksLikeHtml(t: String): Boolean {
        // Only the first 200 characters are checked, case-insensitively; a leading "<" with
        // "<body" in that window also counts.
        val head = t.take(200).lowercase()
        return head.startsWith("<!doctype html") || head.startsWith("<html") ||
            head.startsWith("<head") || (head.startsWith("<") && head.contains("<body"))
    }

    /** yaml 顶层直接是一串代理（首个有效行以 "- {" 或 "- name:" 开头，且文本里带 type） */
    private fun looksLikeProxyList(t: String): Boolean {
        // The first non-blank line that is not a "#" comment decides; "type" may appear anywhere
        // in the text.
        val first = t.lineSequence().map { it.trim() }
            .firstOrNull { it.isNotEmpty() && !it.startsWith("#") } ?: return false
        return (first.startsWith("- {") || first.startsWith("- name:")) && t.contains("type")
    }

    /** 坏链接给用户看的安全摘要:去掉 userinfo 与 path/query,只留协议+host:port，
     *  **绝不回显 userinfo**(uuid / password / vmess base64)。解析不到 host → 截取开头几个字符。 */
    fun linkSnippet(link: String): String {
        // A null parse or an empty host sends the link to the plain-text fallback.
        val p = LinkParts.parse(link)
        if (p != null && p.host.isNotEmpty()) {
            val hp = if (p.portText != null) "${p.host}:${p.portText}" else p.host
            return when {
                p.userInfoRaw != null -> "${p.scheme}://…@$hp"
                // A path longer than "/", a query or a fragment is shown as "/…" without its
                // content.
                p.path.length > 1 || p.query.isNotEmpty() || p.fragment != null ->
                    "${p.scheme}://$hp/…"
                else -> "${p.scheme}://$hp"
            }
        }
        return textSnippet(link)          // 解析不到 host 的兜底：只截前几个字符
    }

    /** 问题/去重提示里给用户看的短片段 */
    fun textSnippet(s: String, max: Int = 18): String =
        if (s.length <= max) s else s.take(max) + "…"

    /** 给预览页标重复：key 为新节点在 result.nodes 里的下标，值为 existing 里对应项的 first */
    fun duplicates(result: ImportResult, existing: List<Pair<String, ProxyNode>>): Map<Int, String> {
        // If several existing entries share a key, associate keeps the last one's first value.
        val byKey = existing.associate { it.second.identityKey to it.first }
        val out = LinkedHashMap<Int, String>()
        // Indexes refer to result.nodes and are inserted in ascending order; nodes without a match
        // get no entry.
        result.nodes.forEachIndexed { i, e -> byKey[e.node.identityKey]?.let { out[i] = it } }
        return out
    }
}
