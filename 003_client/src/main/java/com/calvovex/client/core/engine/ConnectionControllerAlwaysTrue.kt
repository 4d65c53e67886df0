/*
 * Suspending predicate that always returns true and never actually suspends.
 */
package com.calvovex.client.core.engine

internal suspend fun alwaysTrue() = true
