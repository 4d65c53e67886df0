/*
 * Turns YAML text into a tree of YMap, YList, YScalar and YNull nodes by walking the source one
 * line at a time. peek yields the next meaningful line, with its indent measured and comments
 * stripped, and caches it in cur until a caller consumes it by setting cur to null. parseDocument
 * drives parseBlock, which hands off to parseSeq, parseMap or parseValue. parseValue routes to
 * nested blocks, aliases, block scalars or parseInline, and the last two may pull raw lines
 * straight from src. The inner Flow class parses bracketed text by character index. The anchors
 * table is shared by all of them, so an alias resolves only after the anchor's node has been
 * parsed, and every error is a YamlException carrying a 1-based line number.
 */
package com.calvovex.client.importer.yaml

/**
 * YAML → [YNode] 树。
 *
 * 只实现 YAML 的一个常用子集：
 * - 块映射 `key: value`，键可以是纯字符串或单/双引号。
 * - 块序列 `- item`，包括嵌套（item 也是映射或序列）。
 * - 流式 `{...}` 和 `[...]`，包括**多行流式**。
 * - 三种标量：
 *   - **plain scalar** —— 自由文本，多行折叠；末尾可以跟注释 `#` 。
 *   - `'single'` —— 单引号，`''` 表示引号本身。
 *   - `"double"` —— 双引号，常见转义 `\n \t \\ \"`。
 * - 块标量 `|` (literal) 和 `>` (folded)，chomping `-/+`，缩进标示 `|2`。
 * - 锚点 `&name` / `*name`，合并键 `<<`。
 * - 标签 `!xxx` 剥掉；`!!str` 修饰的标量按字符串处理。
 * - 文档标记：只取第一个文档，有内容后再遇到 `---` 或 `...` 即结束；`%` 指令行跳过。
 */
internal class YamlParser(text: String) {

    /**
     * Kotlin's split tries the delimiters in the order given at each position, so listing "\r\n"
     * first makes a CRLF pair a single break instead of two breaks with an extra empty line
     * between them, which would otherwise add a blank line to block scalars.
     */
    private val src = run {
        // 开头的 BOM 去掉。
        val s = text.removePrefix("\uFEFF")
        s.split("\r\n", "\n", "\r")
    }

    /** 下一行原始源的索引。 */
    private var next = 0
    /** 已 peek 但还没消费的一行（内层结构读到不属于自己的行时留给外层）。 */
    private var cur: Line? = null
    /** 当前文档是否已经读到内容（区分首 `---` 和分隔 `---`）。 */
    private var seenContent = false
    /** 是否已结束解析 —— 命中分隔 `---` 后不再读下一个文档。 */
    private var ended = false

    /** 锚点表：`&name` 定义；`*name` 引用。 */
    private val anchors = HashMap<String, YNode>()

    /** 解析整个（首个）文档；剩下读不掉的行说明缩进或格式有问题。 */
    fun parseDocument(): YNode {
        val first = peek() ?: return YNull
        // A parent one column to the left of the first line lets a top-level plain scalar fold
        // continuation lines at its own column, e.g. indent 0 gives parent -1, and a line at
        // column 0 is still deeper than -1.
        val node = parseBlock(first.indent, first.indent - 1)
        // Any line still unread means the top-level structure stopped early, e.g. a line less
        // indented than the first one, or a `- ` at column 0 after a column-0 mapping.
        val extra = peek()
        if (extra != null) throw YamlException("第 ${extra.no} 行缩进或格式不对", extra.no)
        return node
    }

    /** 拿下一个非分隔、非空白行；null 表示文档/输入结束。 */
    private fun peek(): Line? {
        // Returning the cached line without advancing is what lets nested parsers look at a line
        // and leave it for an outer level.
        cur?.let { return it }
        if (ended) return null
        while (next < src.size) {
            val raw = src[next]
            val no = ++next

            // 行首空格数即缩进；其后剥掉注释和行尾空白。
            var i = 0
            // Only spaces count toward indent; a leading tab stays inside the trimmed text.
            while (i < raw.length && raw[i] == ' ') i++
            val trimmed = stripComment(raw, i).trimEnd()
            if (trimmed.isEmpty()) continue
            // 文档级标记只在第 0 列有效。
            if (i == 0 && (trimmed == "---" || trimmed.startsWith("--- ") || trimmed == "...")) {
                if (seenContent) {
                    // 已有内容后再遇到标记：只取首文档，到此结束。
                    ended = true; return null
                }
                // 首文档的 `---` 后面可能还跟同一行内容：`---  key: val` 之类。把它当 0 缩进继续读。
                val rest = trimmed.removePrefix("---").trim()
                // A bare `---`, or a `...` before any content, is skipped.
                if (rest.isEmpty() || trimmed == "...") continue
                seenContent = true
                // Content sharing a line with `---` is given indent 0 even though its real column
                // is 4 or more, so the rest of the document must also start at column 0.
                cur = Line(no, 0, rest); return cur
            }
            if (i == 0 && trimmed.startsWith("%")) continue   // %YAML / %TAG 指令
            seenContent = true
            cur = Line(no, i, trimmed); return cur
        }
        return null
    }

    private fun take(): Line = run { val l = peek() ?: throw YamlException("内容提前结束了", src.size); cur = null; l }

    /**
     * 剥掉一行尾部注释。`#` 只有前一个字符为空白或行首时才算注释；引号内 `#` 是字面量。
     */
    private fun stripComment(raw: String, start: Int): String {
        var i = start
        var inS = false
        var inD = false
        while (i < raw.length) {
            val c = raw[i]
            when {
                inD -> {
                    // A backslash skips the next character, so `\"` does not end the double-quoted
                    // run.
                    if (c == '\\') { i += 2; continue }
                    if (c == '"') inD = false
                }
                inS -> {
                    if (c == '\'') {
                        // A doubled `''` inside single quotes is a literal quote, not the closing
                        // one.
                        if (i + 1 < raw.length && raw[i + 1] == '\'') { i += 2; continue }
                        inS = false
                    }
                }
                // With the whitespace rule, `a#b` keeps its `#` while `a #b` is cut down to `a `.
                c == '#' -> if (i == start || raw[i - 1] == ' ' || raw[i - 1] == '\t') return raw.substring(start, i)
                // A quote opens only at the start or after a character in QUOTE_OPENERS, so in
                // `don't # x` the apostrophe follows `n`, no quote opens, and the comment is still
                // removed.
                c == '"' && (i == start || raw[i - 1] in QUOTE_OPENERS) -> inD = true
                c == '\'' && (i == start || raw[i - 1] in QUOTE_OPENERS) -> inS = true
            }
            i++
        }
        // With no comment found, the rest of the line is returned, including any quote that was
        // never closed.
        return raw.substring(start)
    }

    // ── 块结构 ───────────────────────────────────────────────────────────────

    /**
     * 在缩进块 [m] 处（m = 第一行缩进）读值。
     * [parentIndent] —— 父块的列；标量续行须比它缩进更深。
     */
    private fun parseBlock(m: Int, parentIndent: Int): YNode {
        val first = peek() ?: return YNull
        // The shape of the first line alone picks the kind of block; anything that is neither a
        // sequence item nor a key line is consumed as a single value.
        return when {
            isSeqItem(first.text) -> parseSeq(m)
            keyColon(first.text) >= 0 -> parseMap(m)
            else -> { cur = null; parseValue(first.text, first, parentIndent, first.indent, false) }
        }
    }

    /** 块序列：连续 `- item` 直到缩进不匹配。 */
    private fun parseSeq(indent: Int): YNode {
        val items = mutableListOf<YNode>()
        while (true) {
            val ln = peek() ?: break
            // A shallower line ends the sequence and stays cached for the caller.
            if (ln.indent < indent) break
            // Each item's nested content has already been read by parseValue, so a deeper line
            // here was claimed by nothing and is an error.
            if (ln.indent > indent) throw YamlException("第 ${ln.no} 行缩进不对", ln.no)
            if (!isSeqItem(ln.text)) break
            cur = null
            // 抠掉 `-` 和 0+ 空白，剩下是 item 内容。
            var k = 1
            // k covers the dash plus its whitespace; for `  - a: 1` the indent is 2 and k is 2, so
            // contentIndent is 4, and a following `    b: 2` at column 4 joins the same map.
            while (k < ln.text.length && (ln.text[k] == ' ' || ln.text[k] == '\t')) k++
            val content = ln.text.substring(k)
            // Passing the dash column as parentIndent means nested blocks under an item must sit
            // deeper than the dash.
            items.add(parseValue(content, ln, indent, indent + k, true))
        }
        return YList(items)
    }

    /** 块映射：连续 `key: value` 直到缩进不匹配。 */
    private fun parseMap(indent: Int): YNode {
        val out = LinkedHashMap<String, YNode>()
        val merged = ArrayList<YMap>()
        while (true) {
            val ln = peek() ?: break
            if (ln.indent < indent) break
            if (ln.indent > indent) throw YamlException("第 ${ln.no} 行缩进不对", ln.no)
            // Stopping here instead of failing lets parseValue treat `key:` followed by `- x` at
            // the same column as that key's sequence.
            if (isSeqItem(ln.text)) break   // 同级 `-` 是另一个序列，让外层序列解析接手
            val colon = keyColon(ln.text)
            if (colon < 0) throw YamlException("第 ${ln.no} 行格式不对（应该是「名字: 值」）", ln.no)
            cur = null
            // Everything before the colon, trimmed, is the key; a quoted key has its quotes
            // removed and its escapes decoded.
            val key = keyText(ln.text.substring(0, colon).trim(), ln.no)
            var j = colon + 1
            while (j < ln.text.length && (ln.text[j] == ' ' || ln.text[j] == '\t')) j++
            val rest = ln.text.substring(j)
            // The key column is the parent, so a value's child block must be deeper than the key,
            // apart from the same-column sequence case in parseValue.
            val value = parseValue(rest, ln, indent, indent + j, false)
            if (key == "<<") {
                // YAML 合并键：`<<: *anchor` 或 `<<: [*a, *b]`，其它形式忽略。
                when (value) {
                    is YMap -> merged.add(value)
                    is YList -> value.items.forEach { (it as? YMap)?.let(merged::add) }
                    else -> {}
                }
            } else {
                out[key] = value
            }
        }
        // Without any `<<` the map keeps the insertion order of its explicit keys.
        if (merged.isEmpty()) return YMap(out)
        // 先放 merge 里的键（靠前的优先），本块显式键最后覆盖。
        val finalMap = LinkedHashMap<String, YNode>()
        // Earlier merge sources win: with `<<: [*a, *b]` where both define x, a's x is kept, and
        // putAll then lets explicit keys override either one, wherever the `<<` line appears.
        for (m in merged) for ((k, v) in m.entries) if (k !in finalMap) finalMap[k] = v
        finalMap.putAll(out)
        return YMap(finalMap)
    }

    /**
     * 解析一个"内容片段"：先剥 `&anchor` / `!tag` 前缀，再按首字符路由到
     * 子块 / 别名 / 块标量 / 行内块结构 / 行内内容。
     */
    private fun parseValue(text: String, line: Line, parentIndent: Int, contentIndent: Int, seqItem: Boolean): YNode {
        // 依次剥开 `&anchor` / `!tag` 前缀。循环剥到剩下标量为止。
        var rest = text
        var anchor: String? = null
        var tag: String? = null
        var offset = 0   // 已从原片段剥掉的长度
        // Prefixes may come in any order and repeat, e.g. `&a !!str text`; a later token of the
        // same kind replaces the earlier one.
        while (rest.isNotEmpty() && (rest[0] == '&' || rest[0] == '!')) {
            var j = 0
            // A token runs until the first space or tab.
            while (j < rest.length && rest[j] != ' ' && rest[j] != '\t') j++
            if (rest[0] == '&') anchor = rest.substring(1, j) else tag = rest.substring(0, j)
            // 跳过 token 后的空白；offset 累计剥掉的长度，供 contentIndent 使用。
            var k = j
            while (k < rest.length && (rest[k] == ' ' || rest[k] == '\t')) k++
            offset += k
            rest = rest.substring(k)
        }
        val value: YNode = when {
            rest.isEmpty() -> {
                // 值为空：下一行缩进更深就是子块；映射值下同列的 `- ` 也算它的序列；否则为 null。
                val n = peek()
                when {
                    n == null -> YNull
                    // For example, `key:` followed by a more indented line reads that line and
                    // what follows it as the value's block.
                    n.indent > parentIndent -> parseBlock(n.indent, parentIndent)
                    // Only values in a mapping accept a same-column sequence; inside a sequence, a
                    // `-` at the same column is the next sibling item.
                    !seqItem && n.indent == parentIndent && isSeqItem(n.text) -> parseSeq(parentIndent)
                    else -> YNull
                }
            }
            rest[0] == '*' -> {
                val name = rest.substring(1).trim()
                // The alias returns the node stored for that anchor, so the anchor must be defined
                // on an earlier line or earlier in the same line.
                anchors[name] ?: throw YamlException("第 ${line.no} 行引用了不存在的锚点 *$name", line.no)
            }
            // Block scalars read raw lines themselves, using the parent column to decide where
            // their content ends.
            rest[0] == '|' || rest[0] == '>' -> parseBlockScalar(rest, parentIndent)
            // 序列项里的行内块结构（`- - x`、`- k: v`）：把片段当成一行虚拟行，按片段起点列再做一次块解析。
            seqItem && (isSeqItem(rest) || keyColon(rest) >= 0) -> {
                // For `- a: 1` at indent 0, contentIndent is 2 and offset is 0, so the virtual
                // line sits at column 2 and a following `  b: 2` joins the same inner map.
                cur = Line(line.no, contentIndent + offset, rest)
                parseBlock(contentIndent + offset, parentIndent)
            }
            else -> parseInline(rest, line, parentIndent)
        }
        // The anchor is recorded only after its value is complete, so an alias inside its own
        // value does not resolve.
        if (anchor != null) anchors[anchor] = value
        // `!!str` 修饰的标量收成引号态，后续按字符串解读。
        if (tag == "!!str" && value is YScalar) return value.copy(quoted = true)
        return value
    }

    // ── 行内内容（标量 / 流式 / 片段） ────────────────────────────────────────

    /** 行内片段（流式、引号或 plain 标量）：必要时跨后续行收齐。 */
    private fun parseInline(text: String, line: Line, parentIndent: Int): YNode {
        var s = text
        return when (s[0]) {
            '[', '{' -> {
                // 流式：括号未闭合就把后续行拼上来，不看缩进。
                while (flowDepth(s) > 0) {
                    if (openQuote(s)) {
                        // 未闭合引号里：取原始行，`#` 和空行都是内容；引号闭合后的部分再剥注释。
                        if (next >= src.size) throw YamlException("第 ${line.no} 行的括号没有闭合", line.no)
                        // Raw lines are read here, bypassing peek, so that inside an open quote a
                        // `#` or a blank line stays part of the string.
                        val t = src[next++].trim()
                        // A blank raw line adds a newline, and the next line is then joined
                        // without a space.
                        s = when { t.isEmpty() -> s + "\n"; s.endsWith("\n") -> stripComment(s + t, 0); else -> stripComment("$s $t", 0) }
                        continue
                    }
                    val n = peek() ?: throw YamlException("第 ${line.no} 行的括号没有闭合", line.no)
                    // 续行以一个空格拼接。
                    cur = null; s = s + " " + n.text
                }
                val f = Flow(s, line.no)
                // Once the flow value is parsed, end requires that nothing but whitespace follows
                // the closing bracket.
                f.value().also { f.end() }
            }
            '"', '\'' -> {
                // 引号字符串：可能跨行，续行取原始行，去掉首尾空白后以单空格拼接；空行折成换行。
                while (quotedEnd(s, 0) < 0) {
                    if (next >= src.size) throw YamlException("第 ${line.no} 行的引号没有闭合", line.no)
                    val t = src[next++].trim()
                    // For example, `"a` followed by a blank line and `b"` becomes `"a` + newline +
                    // `b"`, and two non-blank lines are joined by one space.
                    s = when { t.isEmpty() -> s + "\n"; s.endsWith("\n") -> s + t; else -> s + " " + t }
                }
                val end = quotedEnd(s, 0)
                // Only a comment may follow the closing quote; any other text is an error.
                if (stripComment(s.substring(end + 1), 0).isNotBlank()) throw YamlException("第 ${line.no} 行引号后面多了内容", line.no)
                YScalar(unquote(s.substring(0, end + 1), line.no), quoted = true)
            }
            else -> {
                // Plain scalars fold continuation lines until a line is no deeper than the parent
                // or looks like a sequence item or a key.
                val sb = StringBuilder(s.trim())
                var last = line.no
                while (true) {
                    val n = peek() ?: break
                    if (n.indent <= parentIndent || isSeqItem(n.text) || keyColon(n.text) >= 0) break
                    val gap = (last until n.no - 1).count { src[it].isBlank() }
                    cur = null; sb.append(if (gap > 0) "\n".repeat(gap) else " ").append(n.text.trim())
                    last = n.no
                }
                // The folded text is classed as null or a string only after all its lines are
                // joined.
                plain(sb.toString())
            }
        }
    }

    /** 块标量 `|` literal / `>` folded，含 chomp + 缩进标示。 */
    private fun parseBlockScalar(header: String, parentIndent: Int): YNode {
        val literal = header[0] == '|'
        var chomp = 'c'    // c:clip  s:strip  k:keep
        var explicitIndent = 0
        // Any other header characters are ignored, and a later digit replaces an earlier one.
        for (ch in header.substring(1).trim()) when (ch) {
            '-' -> chomp = 's'
            '+' -> chomp = 'k'
            in '1'..'9' -> explicitIndent = ch - '0'
        }
        val content = ArrayList<String>()
        // An explicit indicator is counted from the parent column, so `|2` under a key at column 0
        // expects content at column 2; otherwise -1 means the first non-blank line sets it.
        var indent = if (explicitIndent > 0) parentIndent + explicitIndent else -1
        // Raw source lines are read, so `#` inside the block is content, not a comment.
        while (next < src.size) {
            val raw = src[next]
            if (raw.isBlank()) {
                // Blank lines are kept; whitespace beyond the content indent is preserved.
                content.add(if (indent > 0 && raw.length > indent) raw.substring(indent) else "")
                next++; continue
            }
            // Blank lines are handled above, so a non-space character exists, and its first
            // occurrence gives the column of the first non-space.
            val ind = raw.indexOf(raw.firstOrNull { it != ' ' } ?: break)
            // A first content line that is not deeper than the parent means the block is empty.
            if (indent < 0) { if (ind <= parentIndent) break; indent = ind }
            if (ind < indent) break
            // Columns beyond the detected indent stay in the line, which is what marks
            // more-indented lines for the folding rules below.
            content.add(raw.substring(indent)); next++
        }
        var trail = 0
        // trail counts the dropped trailing blank lines, which only keep chomping brings back.
        while (content.isNotEmpty() && content.last().isBlank()) { content.removeAt(content.size - 1); trail++ }
        val body = if (literal) content.joinToString("\n") else buildString {
            for (i in content.indices) {
                if (i > 0) {
                    val prev = content[i - 1]; val cur = content[i]
                    when {
                        // Folding example: lines `a`, `b`, empty, `c` give `a b`, then a newline
                        // for the empty line, then `c` with nothing added, so the result is `a b`
                        // + newline + `c`.
                        cur.isEmpty() -> append('\n')
                        prev.isEmpty() -> {}
                        // Lines that begin with a space, or follow one that does, keep their line
                        // break instead of folding to a space.
                        cur.startsWith(' ') || prev.startsWith(' ') -> append('\n')
                        else -> append(' ')
                    }
                }
                append(content[i])
            }
        }
        // Clip adds one newline to a non-empty body; keep adds one more per dropped blank line,
        // e.g. body `x` with trail 2 gives `x` plus three newlines; strip adds none.
        val text = when (chomp) {
            'k' -> body + "\n".repeat(trail + (if (body.isEmpty()) 0 else 1))
            's' -> body
            else -> if (body.isEmpty()) "" else "$body\n"
        }
        // 块标量一律按字符串（引号态）处理。
        return YScalar(text, quoted = true)
    }

    // ── 流式 { [ 内部解析 ─────────────────────────────────────────────────────

    private inner class Flow(val s: String, val lineNo: Int) {
        /**
         * i is the shared cursor into s; every parsing method moves it forward past what it reads.
         */
        var i = 0

        fun ws() { while (i < s.length && (s[i] == ' ' || s[i] == '\t')) i++ }
        /**
         * Called after the top-level value to reject text that follows the closing bracket.
         */
        fun end() { ws(); if (i < s.length) throw YamlException("第 $lineNo 行括号后面多了内容", lineNo) }

        fun value(): YNode {
            ws()
            // 剥掉值前的 `&anchor` / `!tag` 前缀；标签只认 `!!str`，其余丢弃。
            var anchor: String? = null
            var tag: String? = null
            while (i < s.length && (s[i] == '&' || s[i] == '!')) {
                val j = i
                // A flow prefix ends at whitespace, a comma or a closing bracket, so `[&a x]`
                // works.
                while (i < s.length && s[i] !in " \t,]}") i++
                if (s[j] == '&') anchor = s.substring(j + 1, i) else tag = s.substring(j, i)
                ws()
            }
            // Reaching the end of the text right after the prefixes yields null.
            if (i >= s.length) return YNull
            val v: YNode = when (s[i]) {
                '"', '\'' -> {
                    val end = quotedEnd(s, i)
                    if (end < 0) throw YamlException("第 $lineNo 行的引号没有闭合", lineNo)
                    val v = unquote(s.substring(i, end + 1), lineNo)
                    i = end + 1
                    YScalar(v, quoted = true)
                }
                '*' -> {
                    // 别名引用 `*name`。
                    i++
                    val j = i
                    // An alias name ends at the same delimiters as a prefix.
                    while (i < s.length && s[i] !in " \t,]}") i++
                    val name = s.substring(j, i)
                    anchors[name] ?: throw YamlException("第 $lineNo 行引用了不存在的锚点 *$name", lineNo)
                }
                '[' -> list()
                '{' -> map()
                else -> plainInFlow()
            }
            // 节点前的 `&name` 在此登记锚点。
            if (anchor != null) anchors[anchor] = v
            if (tag == "!!str" && v is YScalar) return v.copy(quoted = true)
            return v
        }

        private fun plainInFlow(): YNode {
            val st = i
            // `:` 只在后面是空白、分隔符或结尾时才结束标量，`host:443` 这种整体算字面量。
            while (i < s.length) {
                val c = s[i]
                if (c == ',' || c == ']' || c == '}') break
                // `host:443` stays one scalar because its colon is followed by `4`, while in `a:
                // 1` the colon ends the key `a`.
                if (c == ':' && (i + 1 >= s.length || s[i + 1] in " \t,]}")) break
                i++
            }
            // Only the outer whitespace is trimmed, so `[a b, c]` gives items `a b` and `c`.
            return plain(s.substring(st, i).trim())
        }

        private fun list(): YNode {
            i++ // [
            val items = mutableListOf<YNode>()
            while (true) {
                ws()
                if (i >= s.length) throw YamlException("第 $lineNo 行的 [ 没有闭合", lineNo)
                if (s[i] == ']') { i++; return YList(items) }
                // Extra commas are skipped, so `[a,,b]` yields two items.
                if (s[i] == ',') { i++; continue }
                val v = value()
                ws()
                // A colon after an item turns it into a one-pair map keyed by that item's string
                // form.
                if (i < s.length && s[i] == ':') {
                    // 流式序列里的单键映射：`[ a: 1 ]`。
                    i++; val mv = value(); items.add(YMap(linkedMapOf(keyOf(v) to mv))); ws()
                } else items.add(v)
                // After each item only a comma or `]` may follow.
                if (i < s.length && s[i] == ',') i++
                else if (i < s.length && s[i] == ']') { i++; return YList(items) }
                else throw YamlException("第 $lineNo 行的 [ ] 里格式不对", lineNo)
            }
        }

        private fun map(): YNode {
            i++ // {
            val explicit = LinkedHashMap<String, YNode>()
            val pending = ArrayList<YMap>()
            while (true) {
                ws()
                if (i >= s.length) throw YamlException("第 $lineNo 行的 { 没有闭合", lineNo)
                if (s[i] == '}') { i++; break }
                if (s[i] == ',') { i++; continue }
                // Keys go through the full value parser, so quoted, aliased or tagged keys are all
                // reduced to strings by keyOf.
                val k = keyOf(value())
                ws()
                // A key with no colon gets a null value, e.g. `{a, b: 1}` maps a to null.
                val v: YNode = if (i < s.length && s[i] == ':') { i++; value() } else YNull
                if (k == "<<") {
                    // Merge sources are handled as in parseMap: earlier sources win, then explicit
                    // keys override.
                    when (v) { is YMap -> pending.add(v); is YList -> v.items.forEach { (it as? YMap)?.let(pending::add) }; else -> {} }
                } else explicit[k] = v
                ws()
                if (i < s.length && s[i] == ',') i++
                else if (i < s.length && s[i] == '}') { i++; break }
                else throw YamlException("第 $lineNo 行的 { } 里格式不对", lineNo)
            }
            if (pending.isEmpty()) return YMap(explicit)
            val finalMap = LinkedHashMap<String, YNode>()
            for (m in pending) for ((k, v) in m.entries) if (k !in finalMap) finalMap[k] = v
            finalMap.putAll(explicit)
            return YMap(finalMap)
        }
    }

    /** 流式映射键：scalar / 引号都按"字符串当键"处理。 */
    private fun keyOf(n: YNode): String = (n as? YScalar)?.value ?: if (n == YNull) "" else n.toString()

    /** 块映射键：剥引号（值是字符串）。 */
    private fun keyText(raw: String, lineNo: Int): String =
        if (raw.isNotEmpty() && (raw[0] == '"' || raw[0] == '\'')) unquote(raw, lineNo) else raw

    /** plain 标量裁决：裸 `null/NULL/~/空` 是真 null —— 配 quoted 的 `"NULL"` 才是字符串。 */
    private fun plain(s: String): YNode = when (s) { "", "~", "null", "Null", "NULL" -> YNull; else -> YScalar(s, quoted = false) }

    /** 块序列项：`-` 单独成行或后跟空白。 */
    private fun isSeqItem(t: String): Boolean = t == "-" || t.startsWith("- ") || t.startsWith("-\t")

    /** 第一处后跟空白/行尾的 `:` 的下标 → 是键值；否则 -1。以流式 / 标签 / 锚点 / 块标量起头的跳过。 */
    private fun keyColon(t: String): Int {
        if (t.isEmpty()) return -1
        // Lines starting with these characters are values, never keys, even if a `: ` appears
        // later.
        when (t[0]) { '[', '{', '!', '&', '*', '|', '>' -> return -1 }
        if (isSeqItem(t)) return -1
        // 引号键：`"key":` 视作 quoted scalar 级别的键。
        if (t[0] == '"' || t[0] == '\'') {
            // For a quoted key, spaces may sit between the closing quote and the colon, as in `"k"
            // : v`.
            val end = quotedEnd(t, 0); if (end < 0) return -1
            var j = end + 1; while (j < t.length && t[j] == ' ') j++
            return if (j < t.length && t[j] == ':' && (j + 1 == t.length || t[j + 1] == ' ' || t[j + 1] == '\t')) j else -1
        }
        var i = 0
        while (i < t.length) {
            if (t[i] == ':' && (i + 1 == t.length || t[i + 1] == ' ' || t[i + 1] == '\t')) return i
            i++
        }
        return -1
    }

    /** 找收尾引号：双引号内跳过 `\` 转义，单引号内 `''` 转义。返回收尾引号下标，未闭合返回 -1。 */
    private fun quotedEnd(t: String, start: Int): Int {
        // start must point at the opening quote character, which also picks the escape rules.
        val q = t[start]
        var i = start + 1
        while (i < t.length) {
            val c = t[i]
            // The two-step jump over a backslash may move past the end, which then reports the
            // quote as unclosed.
            if (q == '"' && c == '\\') { i += 2; continue }
            if (c == q) {
                if (q == '\'' && i + 1 < t.length && t[i + 1] == '\'') { i += 2; continue }
                return i
            }
            i++
        }
        return -1
    }

    /** 流式括号平衡度（未闭合返回正数）。跳过引号内的括号。 */
    private fun flowDepth(t: String): Int {
        var d = 0
        var i = 0
        // Quoted text is skipped as a whole, so `["]"` is balanced; `[a, b` gives 1.
        while (i < t.length) {
            val c = t[i]
            if (c == '"' || c == '\'') {
                // 起始引号必须出现在行首或 QUOTE_OPENERS 之后，否则是 plain 字符串里的撇号。
                if (i == 0 || t[i - 1] in QUOTE_OPENERS) {
                    // An unclosed quote counts as still open, so the caller keeps reading lines.
                    val e = quotedEnd(t, i); if (e < 0) return d + 1; i = e + 1; continue
                }
            } else if (c == '[' || c == '{') d++ else if (c == ']' || c == '}') d--
            i++
        }
        return d
    }

    /** 片段是否停在未闭合的引号里（引号开头规则同 [flowDepth]）。 */
    private fun openQuote(t: String): Boolean {
        var i = 0
        while (i < t.length) {
            // The same opening rule as flowDepth keeps apostrophes in plain words from starting a
            // quote.
            if ((t[i] == '"' || t[i] == '\'') && (i == 0 || t[i - 1] in QUOTE_OPENERS)) {
                val e = quotedEnd(t, i); if (e < 0) return true; i = e + 1; continue
            }
            i++
        }
        return false
    }

    /**
     * 解单/双引号。`''`/`\n \t \\ \" \x41 \u4E2D \U0001F600` 都识别。
     */
    private fun unquote(q: String, lineNo: Int): String {
        // q must start and end with its quote character; the body is the text between them.
        val body = q.substring(1, q.length - 1)
        if (q[0] == '\'') return body.replace("''", "'")
        val sb = StringBuilder(body.length)
        var i = 0
        while (i < body.length) {
            val c = body[i]
            // A lone backslash at the very end is kept as it is.
            if (c != '\\' || i + 1 >= body.length) { sb.append(c); i++; continue }
            val e = body[i + 1]; i += 2
            // An unknown escape keeps both the backslash and the character, e.g. `\q` stays `\q`.
            when (e) {
                'n' -> sb.append('\n'); 't', '\t' -> sb.append('\t'); 'r' -> sb.append('\r')
                '"' -> sb.append('"'); '\\' -> sb.append('\\'); '/' -> sb.append('/')
                'a' -> sb.append('\u0007'); 'b' -> sb.append('\b'); 'f' -> sb.append('\u000C')
                'v' -> sb.append('\u000B'); 'e' -> sb.append('\u001B')
                '0' -> sb.append('\u0000')
                ' ' -> sb.append(' '); '_' -> sb.append('\u00A0')
                'N' -> sb.append('\u0085'); 'L' -> sb.append('\u2028'); 'P' -> sb.append('\u2029')
                'x', 'u', 'U' -> {
                    // The number of hex digits read depends on the escape letter: 2 for x, 4 for
                    // u, 8 for U.
                    val n = when (e) { 'x' -> 2; 'u' -> 4; else -> 8 }
                    if (i + n > body.length) throw YamlException("第 $lineNo 行的转义写法不对", lineNo)
                    // Too few digits or non-hex text raises the same error.
                    val cp = body.substring(i, i + n).toIntOrNull(16)
                        ?: throw YamlException("第 $lineNo 行的转义写法不对", lineNo)
                    sb.appendCodePointCompat(cp); i += n
                }
                else -> { sb.append('\\'); sb.append(e) }
            }
        }
        return sb.toString()
    }

    /**
     * Shared by stripComment, flowDepth and openQuote, so all three agree on where a quote can
     * open.
     */
    companion object {
        /**
         * 引号前允许出现的字符：除行首外，只有前一个字符在此集合里，`'` / `"` 才算引号开头；
         * 否则当作 plain 字符串里的普通字符（如撇号）。
         */
        const val QUOTE_OPENERS = " \t[{,:"
    }
}
