/*
 * Declares seven string resources for the common source set, plus a function that registers them
 * by name. Each property is a lazily built StringResource with a single ResourceItem. That item
 * has no qualifiers and points at a byte range of one shared strings.commonMain.cvr file under the
 * MD prefix. Calling the collect function fills a caller-supplied map with these properties, which
 * forces every lazy initializer to run.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Path prefix shared by every ResourceItem below; each item appends values/strings.commonMain.cvr
 * to it.
 */
private const val MD = "composeResources/com.calvovex.client.resources/"

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(-1959231559)
internal val Res.string.vpn_channel: StringResource by lazy {
      // The key string:vpn_channel and name vpn_channel are fixed here; the item reads 35 bytes
      // from offset 978 of the cvr file, so its range ends before offset 1013.
      StringResource("string:vpn_channel", "vpn_channel", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 978, 35),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(365656071)
internal val Res.string.vpn_denied: StringResource by lazy {
      StringResource("string:vpn_denied", "vpn_denied", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1208, 126),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(-498467734)
internal val Res.string.vpn_denied_desktop: StringResource by lazy {
      StringResource("string:vpn_denied_desktop", "vpn_denied_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1014, 74),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(1854896760)
internal val Res.string.vpn_denied_ios: StringResource by lazy {
      StringResource("string:vpn_denied_ios", "vpn_denied_ios", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1089, 118),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(-494490626)
internal val Res.string.vpn_notif_text: StringResource by lazy {
      StringResource("string:vpn_notif_text", "vpn_notif_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1335, 78),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(-108512895)
internal val Res.string.vpn_notif_title: StringResource by lazy {
      StringResource("string:vpn_notif_title", "vpn_notif_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1414, 35),
      ))
    }

@OptIn(ExperimentalResourceApi::class)
@ResourceContentHash(-1768639354)
internal val Res.string.wip_page: StringResource by lazy {
      // The empty qualifier set makes this the only, unqualified variant of wip_page.
      StringResource("string:wip_page", "wip_page", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1450, 40),
      ))
    }

@InternalResourceApi
internal fun _collectCommonMainString11Resources(map: MutableMap<String, StringResource>) {
  map.put("vpn_channel", Res.string.vpn_channel)
  map.put("vpn_denied", Res.string.vpn_denied)
  map.put("vpn_denied_desktop", Res.string.vpn_denied_desktop)
  map.put("vpn_denied_ios", Res.string.vpn_denied_ios)
  map.put("vpn_notif_text", Res.string.vpn_notif_text)
  map.put("vpn_notif_title", Res.string.vpn_notif_title)
  map.put("wip_page", Res.string.wip_page)
}
