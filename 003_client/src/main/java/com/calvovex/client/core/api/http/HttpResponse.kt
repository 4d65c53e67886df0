package com.calvovex.client.core.api.http

/** An HTTP response: status, headers and the fully read body. */
class HttpResponse(val status: Int, val headers: Map<String, List<String>>, val body: ByteArray) {
  val text: String get() = body.decodeToString()
  /**
   * Name matching ignores case, and only the first value of a repeated header is returned.
   */
  fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, true) }?.value?.firstOrNull()
  val retryAfterSec: Int? get() = header("Retry-After")?.trim()?.toIntOrNull()
  val etag: String? get() = header("ETag")
}
