package com.calvovex.client.core.api.http

/** A multipart part: text or file (the only payload types we send). */
sealed interface Part {
  val name: String

  /**
   * A null contentType leaves out this part's Content-Type header.
   */
  class Field(override val name: String, val value: String, val contentType: String? = null) : Part

  class File(override val name: String, val file: ImagePart) : Part
}
