/*
 * Declares three string-array resources that all point into one shared values file. Each is
 * created lazily, and the collector at the end registers all three by name in the map it receives.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringArrayResource

/**
 * This prefix goes in front of every path below. It is the same prefix that Res.readBytes and
 * Res.getUri add.
 */
private const val MD: String = "composeResources/com.calvovex.client.resources/"

@ResourceContentHash(920295510)
internal val Res.array.doc_help: StringArrayResource by
    lazy {
      StringArrayResource(
        "string-array:doc_help", "doc_help", setOf(
          ResourceItem(setOf(), "${MD}values/strings_docs.commonMain.cvr", 2814, 1393),
        )
      )
    }

@ResourceContentHash(-1564334315)
internal val Res.array.doc_help_desktop: StringArrayResource by
    lazy {
      // The two numbers are an offset and a length in bytes inside the file. This entry covers
      // bytes 10 to 1410, doc_help_ios covers 1412 to 2812, and doc_help starts at 2814, so the
      // three ranges do not overlap.
      StringArrayResource(
        "string-array:doc_help_desktop", "doc_help_desktop", setOf(
          ResourceItem(setOf(), "${MD}values/strings_docs.commonMain.cvr", 10, 1401),
        )
      )
    }

@ResourceContentHash(-744877541)
internal val Res.array.doc_help_ios: StringArrayResource by
    lazy {
      StringArrayResource(
        "string-array:doc_help_ios", "doc_help_ios", setOf(
          ResourceItem(setOf(), "${MD}values/strings_docs.commonMain.cvr", 1412, 1401),
        )
      )
    }

/**
 * The keys match the property names, so a lookup by name returns the same lazy instance as the
 * property.
 */
@InternalResourceApi
internal fun _collectCommonMainArray0Resources(map: MutableMap<String, StringArrayResource>) {
  map.put("doc_help", Res.array.doc_help)
  map.put("doc_help_desktop", Res.array.doc_help_desktop)
  map.put("doc_help_ios", Res.array.doc_help_ios)
}
