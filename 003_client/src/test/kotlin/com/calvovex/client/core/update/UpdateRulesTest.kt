/*
 * Checks UpdateRules.kind on an update with latest build 2 and minimum 1. Build 1 gets Optional,
 * while build 2 or a null update gets None. A minimum above the installed build, or mustUpdate,
 * gives Forced.
 */
package com.calvovex.client.core.update

import com.calvovex.client.core.api.contract.AppUpdate
import kotlin.test.Test
import kotlin.test.assertEquals

class UpdateRulesTest {
    @Test
    fun decidesOptionalForcedOrNone() {
        val u = AppUpdate("1.0.1", latestBuild = 2, minBuild = 1, mustUpdate = false, downloadUrl = "https://dl.example/app")
        assertEquals(UpdateKind.Optional, UpdateRules.kind(u, 1))
        assertEquals(UpdateKind.None, UpdateRules.kind(u, 2))
        assertEquals(UpdateKind.None, UpdateRules.kind(null, 1))
        assertEquals(UpdateKind.Forced, UpdateRules.kind(u.copy(minBuild = 2), 1))
        assertEquals(UpdateKind.Forced, UpdateRules.kind(u.copy(mustUpdate = true), 2))
    }
}
