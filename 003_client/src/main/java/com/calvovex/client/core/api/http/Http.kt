/*
 * Builds request bodies and query strings, and sends API calls over direct endpoints, falling back
 * to a [Tunnel]. [call] builds the body and headers, tries the tunnel first while direct is judged
 * down, then walks [order] through [exchange], and after a fully failed round marks direct down
 * and tries the tunnel. [finish] reports clock skew from the `Date` header and turns any status
 * outside 2xx and 304 into an [ApiException]. `answered`, `directDown`, `nextProbeAt` and
 * `probing` are shared across concurrent calls and background probes.
 */
package com.calvovex.client.core.api.http

import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.ApiErrorBody
import com.calvovex.client.core.model.apiJson
import com.calvovex.client.core.util.currentTimeMillis
import com.calvovex.client.platform.HttpRequest
import com.calvovex.client.platform.HttpTransport
import com.calvovex.client.platform.NetworkUnavailableException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.format.DateTimeComponents
import kotlinx.serialization.KSerializer

/**
 * Each part is a boundary line, a Content-Disposition header, an optional Content-Type, a blank
 * line, the content and CRLF, and a closing boundary ends the body. For example, Field("a", "x")
 * becomes "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\nx\r\n".
 */
@OptIn(ExperimentalUuidApi::class)
internal fun multipart(parts: List<Part>): Body {
  // A fresh random boundary for each body keeps it unlikely to appear inside any part's content.
  val b = "CalvoVex-" + Uuid.random().toHexString()
  val chunks = ArrayList<ByteArray>()
  for (p in parts) {
    val head = StringBuilder().apply {
      append("--").append(b).append("\r\n")
      append("Content-Disposition: form-data; name=\"").append(quoted(p.name)).append('"')
    }
    // A Field ends the disposition line at once, while a File first adds its filename.
    val content = when (p) {
      is Part.Field -> {
        head.append("\r\n")
        p.contentType?.let { head.append("Content-Type: ").append(it).append("\r\n") }
        p.value.encodeToByteArray()
      }
      is Part.File -> {
        head.append("; filename=\"").append(quoted(p.file.fileName)).append("\"\r\n")
        head.append("Content-Type: ").append(p.file.mime).append("\r\n")
        p.file.bytes
      }
    }
    // This blank line separates the part's headers from its content.
    head.append("\r\n")
    chunks.add(head.toString().encodeToByteArray())
    chunks.add(content)
    chunks.add(CRLF)
  }
  // The closing delimiter is the boundary with a trailing "--".
  chunks.add(("--$b--\r\n").encodeToByteArray())
  return Body("multipart/form-data; boundary=$b", chunks, upload = true)
}

// A name or filename may not end, or forge, this part's headers by smuggling
// a quote or a line break, so those are percent-encoded.
private fun quoted(s: String): String =
  s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A")

/**
 * Query string of every non-null pair, keys and values form-encoded;
 * empty when no pair is left.
 */
internal fun queryString(query: Map<String, String?>): String {
  // Null values are dropped, so {"a": "1", "b": null} gives "?a=1".
  val pairs = query.mapNotNull { (k, v) -> v?.let { k to it } }
  if (pairs.isEmpty()) return ""
  return pairs.joinToString("&", prefix = "?") { (k, v) -> "${formEncode(k)}=${formEncode(v)}" }
}

/**
 * application/x-www-form-urlencoded. Pinned rules: unreserved = A-Za-z0-9 . - * _ ;
 * space -> '+'; everything else percent-encoded with upper-case hex.
 */
fun formEncode(s: String): String {
  val sb = StringBuilder()
  // This works on UTF-8 bytes, and masking with 0xFF turns the signed byte into 0..255. For
  // example, "é" is C3 A9 and encodes as "%C3%A9".
  for (b in s.encodeToByteArray()) {
    val c = b.toInt() and 0xFF
    when {
      c in 'a'.code..'z'.code || c in 'A'.code..'Z'.code || c in '0'.code..'9'.code ||
        c == '.'.code || c == '-'.code || c == '*'.code || c == '_'.code -> sb.append(c.toChar())
      c == ' '.code -> sb.append('+')
      else -> sb.append('%').append(HEX[c shr 4]).append(HEX[c and 15])
    }
  }
  return sb.toString()
}

private const val HEX = "0123456789ABCDEF"
// CRLF is appended after every part: encode it once, not per part.
private val CRLF = "\r\n".encodeToByteArray()

/**
 * Signed skew (local receive time - server time, ms) from the server's `Date` header;
 * null when it cannot be parsed. The header has whole-second resolution, so the
 * server time is taken 500 ms into its second.
 */
fun serverSkewMs(date: String, receivedAtMs: Long): Long? =
  try {
    // A header at 10:00:00 gives 10:00:00.500 as the server time, so a receive time of
    // 10:00:01.200 yields a skew of 700 ms.
    val server = DateTimeComponents.Formats.RFC_1123.parse(date.trim()).toInstantUsingOffset()
      .toEpochMilliseconds()
    receivedAtMs - (server + 500)
  } catch (e: IllegalArgumentException) {
    null
  }

/**
 * 网络层：先直连，直连挂了走隧道。端点按配置次序排，先答的记住并排在最前；
 * 一轮全挂即判直连不可用，之后至多每 10 分钟在后台静默探一次直连（DIRECT_RETRY_MS）。
 * 字节交给 [transport]，公共请求头由 [headers] 注入。直连不可用的判定只存内存。
 */
class Http(
    private val baseUrls: () -> List<String>,
    private val headers: () -> Map<String, String>,
    private val texts: HttpTexts,
    private val online: () -> Boolean = { true },
    private val clock: () -> Long = { currentTimeMillis() },
    private val transport: HttpTransport,
) {
    // When set, this is sent as a Bearer Authorization header on calls with auth.
    @Volatile var token: String? = null

    /** 最近一次答对的站：下次直连的优先端点。 */
    @Volatile private var answered: String? = null

    // This is invoked with each error built in [finish], just before it is thrown.
    @Volatile var onError: ((ApiException) -> Unit)? = null

    /** 收到带 Date 头的响应时，回报服务器钟与本机钟之差。 */
    @Volatile var onServerClock: ((Long) -> Unit)? = null

    // When this is null, [viaTunnel] answers Off and requests go direct only.
    @Volatile var tunnel: Tunnel? = null

    /** 一轮直连全挂后为 true：之后的请求先走隧道。 */
    @Volatile private var directDown = false
    // This is a [clock] time before which no background probe starts.
    @Volatile private var nextProbeAt = 0L
    // This lets only one probe run at a time.
    private val probing = AtomicBoolean(false)
    private val background = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 直连当前是否被判为不可用。 */
    internal fun directIsDown(): Boolean = directDown

    /**
     * 可安全重发的请求（GET、repeatable、或带 Idempotency-Key 头）在直连失败后仍会改走隧道；
     * 其余请求一旦可能已送达即报网络错误。
     */
    suspend fun call(
        method: String, path: String,
        query: Map<String, String?> = emptyMap(), json: String? = null,
        parts: List<Part>? = null, headers: Map<String, String> = emptyMap(),
        auth: Boolean = true, repeatable: Boolean = false,
    ): HttpResponse = withContext(Dispatchers.IO) {
        require(json == null || parts == null) { "json 和 parts 只能给一个" }
        // The caller's budget comes from the coroutine context; when it is null, [exchange] uses
        // the default timeouts.
        val budget = coroutineContext[HttpBudget.Key]
        val body = when {
            parts != null -> multipart(parts)
            json != null -> Body("application/json; charset=utf-8", listOf(json.encodeToByteArray()), false)
            // POST and PUT with no payload still send an empty body, without a Content-Type.
            method == "POST" || method == "PUT" -> Body(null, emptyList(), false)
            else -> null
        }
        // Later entries win in [exchange], so per-call headers override Authorization, Accept and
        // the common headers, matched case-insensitively.
        val sentHeaders = buildList {
            addAll(this@Http.headers().toList())
            add("Accept" to "application/json")
            if (auth) token?.let { add("Authorization" to "Bearer $it") }
            addAll(headers.toList())
        }
        val target = path.trimStart('/') + queryString(query)
        val retrySafe = method == "GET" || repeatable ||
            headers.keys.any { it.equals("Idempotency-Key", true) }
        val tunnelBody = body?.let { TunnelBody(it.contentType, it.chunks) }
        // sent：任一端可能已收到请求即置位；此后不可重发的请求不再呼隧道。
        var sent = false
        var lastError: Throwable? = null

        // 直连已判不可用：先试隧道。
        if (directDown) {
            // A GET answered here also schedules a direct probe. A failure is fatal only for
            // non-retry-safe requests, and Off falls through to the direct endpoints.
            when (val r = viaTunnel(method, target, sentHeaders, tunnelBody)) {
                is ViaTunnel.Got -> {
                    if (method == "GET") probeDirectLater(target, sentHeaders)
                    return@withContext finish(r.res)
                }
                ViaTunnel.Failed -> {
                    if (!retrySafe) throw networkError(null)
                    sent = true
                }
                ViaTunnel.Off -> {}
            }
        }

        for (base in order()) {
            // This stops between endpoints when the call has been cancelled.
            ensureActive()
            val res = try {
                exchange("$base/$target", method, sentHeaders, body, budget)
            } catch (e: NetworkUnavailableException) {
                lastError = e
                if (e.maybeSent) sent = true
                if (sent && !retrySafe) break // 不可重发的请求可能已送达：不再试下一端
                continue
            }
            // This endpoint is tried first next time, and any success clears the down state.
            answered = base
            directDown = false // 有号答了：平反
            return@withContext finish(res)
        }
        // Only the first failed round sets the probe time, so repeated failures do not keep
        // pushing the probe back.
        if (!directDown) {
            directDown = true
            nextProbeAt = clock() + DIRECT_RETRY_MS
        }
        if (sent && !retrySafe) throw networkError(lastError)
        // A retry-safe request reaches the tunnel here even if it already failed there at the
        // start of this call.
        val via = viaTunnel(method, target, sentHeaders, tunnelBody)
        if (via is ViaTunnel.Got) return@withContext finish(via.res)
        throw networkError(lastError)
    }

    // The message is siteDown when the device reports itself online and network otherwise.
    private fun networkError(cause: Throwable?) = ApiException(
        ApiException.NETWORK, if (online()) texts.siteDown else texts.network, 0, cause = cause,
    )

    /** 经隧道发送：无隧道或无端点为 Off，发送抛错为 Failed。 */
    private suspend fun viaTunnel(
        method: String, target: String, sent: List<Pair<String, String>>, body: TunnelBody?,
    ): ViaTunnel {
        val t = tunnel ?: return ViaTunnel.Off
        // The tunnel is always addressed with the first endpoint in the current order.
        val base = order().firstOrNull() ?: return ViaTunnel.Off
        return try {
            val r = t.send(method, "$base/$target", sent, body)
            if (r != null) ViaTunnel.Got(r) else ViaTunnel.Off
        } catch (e: CancellationException) {
            throw e // 取消信号不可吞
        } catch (e: Exception) {
            ViaTunnel.Failed
        }
    }

    /** 后台静默探一次直连（至多每 10 分钟一次）：通了即清除直连不可用的判定。 */
    private fun probeDirectLater(target: String, sent: List<Pair<String, String>>) {
        val now = clock()
        // The clock check rate-limits probes, and the compare-and-set keeps a second probe from
        // starting while one is still running.
        if (now < nextProbeAt || !probing.compareAndSet(false, true)) return
        nextProbeAt = now + DIRECT_RETRY_MS
        background.launch {
            try {
                for (base in order()) {
                    try {
                        // The probe is a bodiless GET with QUICK timeouts. Any HTTP response
                        // counts as reachable, because [exchange] returns whatever status is 100
                        // or above.
                        exchange("$base/$target", "GET", sent, null, HttpBudget.QUICK)
                        answered = base
                        directDown = false
                        return@launch
                    } catch (e: NetworkUnavailableException) {
                        // 试下一端
                    }
                }
            } finally {
                // The flag is released however the probe ends, so a later probe can start.
                probing.set(false)
            }
        }
    }

    // Malformed or mismatched JSON is reported as a server error carrying the response status.
    fun <T> decode(res: HttpResponse, serializer: KSerializer<T>): T = try {
        apiJson.decodeFromString(serializer, res.text)
    } catch (e: IllegalArgumentException) {
        throw serverError(res.status, e)
    }

    fun serverError(status: Int, cause: Throwable? = null) =
        ApiException("NM-HTTP-$status", texts.server, status, cause = cause)

    /** 经隧道发出一次 HTTP 交换；返回 null 表示隧道不可用。 */
    interface Tunnel {
        suspend fun send(
            method: String, url: String, headers: List<Pair<String, String>>, body: TunnelBody?,
        ): HttpResponse?
    }

    private sealed interface ViaTunnel {
        class Got(val res: HttpResponse) : ViaTunnel
        data object Failed : ViaTunnel // 呼了没响应：可能已到达，由 call 决定能否再往下一条
        data object Off : ViaTunnel
    }

    // Entries are trimmed, stripped of trailing slashes and deduplicated, and the last endpoint
    // that answered moves to the front. With ["a/", "b", "a"] and `answered` set to "b", the order
    // is ["b", "a"].
    private fun order(): List<String> {
        val all = baseUrls().map { it.trim().trimEnd('/') }.filter { it.isNotEmpty() }.distinct()
        val a = answered
        return if (a != null && a in all) listOf(a) + all.filter { it != a } else all
    }

    private suspend fun exchange(
        url: String, method: String, sent: List<Pair<String, String>>, body: Body?,
        budget: HttpBudget? = null,
    ): HttpResponse {
        val headers = mutableMapOf<String, String>()
        fun put(name: String, value: String) {
            // Matching is case-insensitive, so a later "content-type" replaces an earlier
            // "Content-Type" rather than duplicating it.
            headers.keys.firstOrNull { it.equals(name, true) }?.let(headers::remove)
            headers[name] = value
        }
        sent.forEach { (name, value) -> put(name, value) }
        body?.contentType?.let { put("Content-Type", it) }
        // Uploads always get 60 s to read, whatever the budget says, and redirects are never
        // followed.
        val r = transport.execute(HttpRequest(
            method = method, url = url, headers = headers, body = body?.bytes(),
            connectTimeoutMs = budget?.connectMs ?: CONNECT_TIMEOUT_MS,
            readTimeoutMs = if (body?.upload == true) UPLOAD_TIMEOUT_MS
            else budget?.readMs ?: READ_TIMEOUT_MS,
            followRedirects = false,
        ))
        // A status below 100 is treated as a network failure that may have reached the server.
        if (r.status < 100) throw NetworkUnavailableException("回应不是 HTTP", maybeSent = true)
        return HttpResponse(r.status, r.headers, r.body)
    }

    // An error body that does not parse as [ApiErrorBody] gives a generic server error for its
    // status.
    private fun failure(res: HttpResponse): ApiException {
        val body = try {
            apiJson.decodeFromString(ApiErrorBody.serializer(), res.text)
        } catch (e: IllegalArgumentException) {
            return serverError(res.status)
        }
        val retry = res.retryAfterSec
        return ApiException.of(
            res.status,
            // JSON 未带 retryAfterSec 时用 Retry-After 头回填
            if (body.retryAfterSec == null && retry != null)
                body.copy(retryAfterSec = retry) else body,
        )
    }

    // Skew is reported for every response, including errors, before the status is checked.
    private fun finish(res: HttpResponse): HttpResponse {
        onServerClock?.let {
            res.header("Date")?.let { v -> serverSkewMs(v, clock())?.let(it) }
        }
        // A 304 passes as success, so conditional requests return normally.
        if (res.status !in 200..299 && res.status != 304) {
            failure(res).let {
                onError?.invoke(it)
                throw it
            }
        }
        return res
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 10_000
        const val READ_TIMEOUT_MS = 20_000
        const val UPLOAD_TIMEOUT_MS = 60_000

        /** 直连判为不可用后，两次后台探测之间的最短间隔。 */
        const val DIRECT_RETRY_MS = 10 * 60 * 1000L
    }
}
