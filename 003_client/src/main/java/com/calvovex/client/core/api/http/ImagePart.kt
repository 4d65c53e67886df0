/*
 * Holds an image file for multipart upload. Equality, hashing and text compare the byte contents,
 * not the array's identity.
 */
package com.calvovex.client.core.api.http

data class ImagePart(val fileName: String, val mime: String, val bytes: ByteArray) {
  override fun equals(other: Any?): Boolean =
    other is ImagePart && fileName == other.fileName && mime == other.mime && bytes.contentEquals(other.bytes)

  override fun hashCode(): Int = (fileName.hashCode() * 31 + mime.hashCode()) * 31 + bytes.contentHashCode()

  override fun toString(): String = "ImagePart(fileName=$fileName, mime=$mime, bytes=${bytes.contentToString()})"
}
