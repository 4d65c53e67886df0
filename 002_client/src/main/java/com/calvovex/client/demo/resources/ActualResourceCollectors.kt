/*
 * Keeps one name-to-resource registry for each resource kind of the demo bundle and exposes each
 * one as a read-only extension property on Res. The maps are private to this file. Each map starts
 * empty and is created only on first access. Callers see only the Map interface.
 */
package com.calvovex.client.demo.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Allocated lazily, so the map exists only once its getter is first read.
 */
private val drawableResourceMap: MutableMap<String, DrawableResource> by lazy {
    mutableMapOf<String, DrawableResource>()
}

private val stringResourceMap: MutableMap<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>()
}

private val stringArrayResourceMap: MutableMap<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>()
}

private val pluralStringResourceMap: MutableMap<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>()
}

private val fontResourceMap: MutableMap<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>()
}

/**
 * The getter returns the same mutable instance on every call, not a copy, typed as Map so callers
 * cannot modify it.
 */
val Res.allDrawableResources: Map<String, DrawableResource>
    get() = drawableResourceMap

val Res.allStringResources: Map<String, StringResource>
    get() = stringResourceMap

val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = stringArrayResourceMap

val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = pluralStringResourceMap

val Res.allFontResources: Map<String, FontResource>
    get() = fontResourceMap
