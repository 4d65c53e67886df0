package com.calvovex.client.feature.services

import org.jetbrains.compose.resources.StringResource

/** Ссылка на строку из таблиц .cvr (composeResources) + плейсхолдеры. */
internal data class TextRes(val id: StringResource, val args: List<Any>)
