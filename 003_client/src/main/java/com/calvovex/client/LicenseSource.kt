/*
 * Loads license text by path; callers must handle a null result.
 */
package com.calvovex.client

/** 按路径读取许可证文本,读不到返回 null。 */
interface LicenseSource {
  suspend fun read(path: String): String?
}
