package com.calvovex.client.core.api.http

/** A request body held as chunks; [length] is their total size in bytes. */
class TunnelBody(val contentType: String?, val chunks: List<ByteArray>) {
  /**
   * Summed as Long so a large total cannot overflow Int, and recomputed on every read.
   */
  val length: Long get() = chunks.sumOf { it.size.toLong() }
}
