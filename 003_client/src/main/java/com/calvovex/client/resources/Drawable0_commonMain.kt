/*
 * Declares three drawable resources, each created lazily from its own XML file. The collector at
 * the end adds them to the map it is given, keyed by name.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/com.calvovex.client.resources/"

@ResourceContentHash(105195519)
internal val Res.drawable.nm_logo: DrawableResource by
    lazy {
      // An offset and size of -1 mean the whole file is read, not a slice of it.
      DrawableResource("drawable:nm_logo", setOf(
          ResourceItem(setOf(), "${MD}drawable/nm_logo.xml", -1, -1),
        ))
    }

@ResourceContentHash(-1640285365)
internal val Res.drawable.nm_logo_white: DrawableResource by
    lazy {
      DrawableResource("drawable:nm_logo_white", setOf(
          ResourceItem(setOf(), "${MD}drawable/nm_logo_white.xml", -1, -1),
        ))
    }

@ResourceContentHash(-904296895)
internal val Res.drawable.nm_mark: DrawableResource by
    lazy {
      DrawableResource("drawable:nm_mark", setOf(
          ResourceItem(setOf(), "${MD}drawable/nm_mark.xml", -1, -1),
        ))
    }

/**
 * Called from the lazy block behind Res.allDrawableResources, which builds the map only once. Each
 * put uses the resource name as its key.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("nm_logo", Res.drawable.nm_logo)
  map.put("nm_logo_white", Res.drawable.nm_logo_white)
  map.put("nm_mark", Res.drawable.nm_mark)
}
