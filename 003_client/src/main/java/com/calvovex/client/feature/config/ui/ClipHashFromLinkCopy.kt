/*
 * Saves a link's String.hashCode value using the repository's setClipHash method.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.feature.config.data.ConfigRepository

private suspend fun ConfigRepository.storeClipHashCopy(link: String) = setClipHash(link.hashCode())
