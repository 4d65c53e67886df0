/*
 * Declares five font resources, each a lazily created object that points at its own TTF file. The
 * collector at the end registers all of them by name.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * This is the prefix that Res.readBytes and Res.getUri also add, so the paths below resolve under
 * the same resource root.
 */
private const val MD: String = "composeResources/com.calvovex.client.resources/"

@ResourceContentHash(-745019883)
internal val Res.font.instrument_sans_bold: FontResource by
    lazy {
      // The empty qualifier set gives a single variant that is used for every configuration. The
      // -1 offset and size read the whole file.
      FontResource("font:instrument_sans_bold", setOf(
          ResourceItem(setOf(), "${MD}font/instrument_sans_bold.ttf", -1, -1),
        ))
    }

@ResourceContentHash(-1177521610)
internal val Res.font.instrument_sans_medium: FontResource by
    lazy {
      FontResource("font:instrument_sans_medium", setOf(
          ResourceItem(setOf(), "${MD}font/instrument_sans_medium.ttf", -1, -1),
        ))
    }

@ResourceContentHash(1674795008)
internal val Res.font.instrument_sans_regular: FontResource by
    lazy {
      FontResource("font:instrument_sans_regular", setOf(
          ResourceItem(setOf(), "${MD}font/instrument_sans_regular.ttf", -1, -1),
        ))
    }

@ResourceContentHash(-481183039)
internal val Res.font.instrument_sans_semibold: FontResource by
    lazy {
      FontResource("font:instrument_sans_semibold", setOf(
          ResourceItem(setOf(), "${MD}font/instrument_sans_semibold.ttf", -1, -1),
        ))
    }

@ResourceContentHash(-1486547508)
internal val Res.font.roboto_mono_regular: FontResource by
    lazy {
      FontResource("font:roboto_mono_regular", setOf(
          ResourceItem(setOf(), "${MD}font/roboto_mono_regular.ttf", -1, -1),
        ))
    }

/**
 * Runs inside the lazy block for Res.allFontResources. The keys are string literals kept apart
 * from the property names, so renaming a property does not change its key.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("instrument_sans_bold", Res.font.instrument_sans_bold)
  map.put("instrument_sans_medium", Res.font.instrument_sans_medium)
  map.put("instrument_sans_regular", Res.font.instrument_sans_regular)
  map.put("instrument_sans_semibold", Res.font.instrument_sans_semibold)
  map.put("roboto_mono_regular", Res.font.roboto_mono_regular)
}
