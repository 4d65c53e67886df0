/*
 * A serializable singleton with no fields, so this route carries no arguments.
 */
package com.calvovex.client.feature.config

import kotlinx.serialization.Serializable

@Serializable data object PasteRoute
