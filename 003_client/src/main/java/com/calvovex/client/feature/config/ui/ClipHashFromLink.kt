/*
 * Stores the String.hashCode of a link through the repository's setClipHash.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository

private suspend fun ConfigRepository.storeClipHash(link: String) = setClipHash(link.hashCode())
