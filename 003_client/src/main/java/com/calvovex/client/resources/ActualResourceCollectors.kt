/*
 * Builds, once and on first read, one name-keyed map per resource kind. Each lazy block makes a
 * fresh mutable map, passes it to that kind's collector functions so they can put their entries
 * into it, and returns it. The Res extension properties below then return that same map on every
 * later read.
 */
package com.calvovex.client.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Kotlin's default lazy is synchronized, so if several threads read first at the same time, the
 * collector still runs only once.
 */
private val allDrawableResourcesLazy: Lazy<Map<String, DrawableResource>> = lazy {
      val map = mutableMapOf<String, DrawableResource>()
      _collectCommonMainDrawable0Resources(map)
      map
    }

val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesLazy

/**
 * The collectors run in the order listed (0, 10, 11, 1 …). If two of them put the same name, the
 * later put replaces the earlier entry.
 */
private val allStringResourcesLazy: Lazy<Map<String, StringResource>> = lazy {
      val map = mutableMapOf<String, StringResource>()
      _collectCommonMainString0Resources(map)
      _collectCommonMainString10Resources(map)
      _collectCommonMainString11Resources(map)
      _collectCommonMainString1Resources(map)
      _collectCommonMainString2Resources(map)
      _collectCommonMainString3Resources(map)
      _collectCommonMainString4Resources(map)
      _collectCommonMainString5Resources(map)
      _collectCommonMainString6Resources(map)
      _collectCommonMainString7Resources(map)
      _collectCommonMainString8Resources(map)
      _collectCommonMainString9Resources(map)
      map
    }

val Res.allStringResources: Map<String, StringResource> by allStringResourcesLazy

private val allStringArrayResourcesLazy: Lazy<Map<String, StringArrayResource>> = lazy {
      val map = mutableMapOf<String, StringArrayResource>()
      _collectCommonMainArray0Resources(map)
      map
    }

val Res.allStringArrayResources: Map<String, StringArrayResource> by allStringArrayResourcesLazy

/**
 * No collector is called here, so this map is always empty.
 */
private val allPluralStringResourcesLazy: Lazy<Map<String, PluralStringResource>> = lazy {
      val map = mutableMapOf<String, PluralStringResource>()

      map
    }

val Res.allPluralStringResources: Map<String, PluralStringResource> by
    allPluralStringResourcesLazy

private val allFontResourcesLazy: Lazy<Map<String, FontResource>> = lazy {
      val map = mutableMapOf<String, FontResource>()
      _collectCommonMainFont0Resources(map)
      map
    }

val Res.allFontResources: Map<String, FontResource> by allFontResourcesLazy
