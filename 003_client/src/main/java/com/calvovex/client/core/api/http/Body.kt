package com.calvovex.client.core.api.http

/** A request body held as chunks; [upload] marks it as an upload. */
internal class Body(val contentType: String?, val chunks: List<ByteArray>, val upload: Boolean) {
  /**
   * Joins the chunks in order; an empty list gives an empty array.
   */
  fun bytes(): ByteArray {
    val out = ByteArray(chunks.sumOf { it.size })
    var at = 0
    for (c in chunks) {
      c.copyInto(out, at)
      at += c.size
    }
    return out
  }
}
