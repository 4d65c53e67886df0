/*
 * Resolves demo resource paths under one fixed composeResources prefix and either loads the bytes
 * or builds a URI for them. The nested per-kind objects declare no entries.
 */
package com.calvovex.client.demo.resources

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@StabilityInferred(parameters = 1)
object Res {
  @StabilityInferred(parameters = 1)
  object drawable {

  }

  @StabilityInferred(parameters = 1)
  object string {

  }

  @StabilityInferred(parameters = 1)
  object array {

  }

  @StabilityInferred(parameters = 1)
  object plurals {

  }

  @StabilityInferred(parameters = 1)
  object font {

  }


  /**
   * Prepends the bundle prefix to the relative path. For example, files/contract/x is read from
   * composeResources/com.calvovex.client.demo.resources/files/contract/x.
   */
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/com.calvovex.client.demo.resources/$path")


  public fun getUri(path: String): String = getResourceUri("composeResources/com.calvovex.client.demo.resources/$path")

}
