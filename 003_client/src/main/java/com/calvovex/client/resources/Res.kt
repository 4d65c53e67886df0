/*
 * Root object for all resource accessors. Its empty nested objects only act as receivers for
 * extension properties, and both functions add the resource directory to the front of the path.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public object Res {
  public object drawable

  public object string

  public object array

  public object plurals

  public object font

  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/com.calvovex.client.resources/" + path)

  public fun getUri(path: String): String =
      getResourceUri("composeResources/com.calvovex.client.resources/" + path)
}
