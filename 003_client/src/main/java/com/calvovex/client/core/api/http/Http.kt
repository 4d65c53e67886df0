package com.calvovex.client.core.api.http

import kotlinx.datetime.format.DateTimeComponents
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
internal fun multipart(parts: List<Part>): Body {
  // A fresh random boundary per body makes a clash with part content unlikely.
  val b = "CalvoVex-" + Uuid.random().toHexString()
  val chunks = ArrayList<ByteArray>()
  for (p in parts) {
    val head = StringBuilder().apply {
      append("--").append(b).append("\r\n")
      append("Content-Disposition: form-data; name=\"").append(quoted(p.name)).append('"')
    }
    val content = when (p) {
      is Part.Field -> {
        head.append("\r\n")
        // A field's Content-Type is optional; file parts always send one.
        p.contentType?.let { head.append("Content-Type: ").append(it).append("\r\n") }
        p.value.encodeToByteArray()
      }
      is Part.File -> {
        head.append("; filename=\"").append(quoted(p.file.fileName)).append("\"\r\n")
        head.append("Content-Type: ").append(p.file.mime).append("\r\n")
        p.file.bytes
      }
    }
    // This blank line ends the part's headers, and the content follows.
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
  val pairs = query.mapNotNull { (k, v) -> v?.let { k to it } }
  // No leading "?" when every value is null.
  if (pairs.isEmpty()) return ""
  return pairs.joinToString("&", prefix = "?") { (k, v) -> "${formEncode(k)}=${formEncode(v)}" }
}

/**
 * application/x-www-form-urlencoded. Pinned rules: unreserved = A-Za-z0-9 . - * _ ;
 * space -> '+'; everything else percent-encoded with upper-case hex.
 */
fun formEncode(s: String): String {
  val sb = StringBuilder()
  for (b in s.encodeToByteArray()) {
    // Byte is signed, and masking gives 0..255, so "é" (C3 A9) becomes %C3%A9.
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

/**
 * Upper-case digits indexed by nibble, so 0x2F gives "2F".
 */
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
    val server = DateTimeComponents.Formats.RFC_1123.parse(date.trim()).toInstantUsingOffset()
      .toEpochMilliseconds()
    // A Date of 12:00:00 is read as 12:00:00.500, so a receipt at 12:00:01.200 gives 700.
    receivedAtMs - (server + 500)
  } catch (e: IllegalArgumentException) {
    null
  }
