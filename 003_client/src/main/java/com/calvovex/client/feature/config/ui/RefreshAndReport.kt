/*
 * Refreshes one subscription and turns the outcome into a message for the user.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.SubRecord
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_sub_refresh_failed
import com.calvovex.client.resources.config_sub_refreshed

/** Runs the refresh in the background, then reports the outcome via snackbar. */
internal suspend fun refreshAndReport(repo: ConfigRepository, nav: AppNav, res: Texts, sub: SubRecord) {
    // Await suspends until the refresh finishes, and a null result counts as success while any
    // other string becomes the error text.
    val err = repo.startInBackground { refreshSubscription(sub) }.await()
    // On success, the node count is read after the refresh, so it reflects the updated
    // subscription.
    nav.snack(
        if (err == null) res.getString(
            Res.string.config_sub_refreshed, repo.subNodes(sub.id).size
        ) else res.getString(Res.string.config_sub_refresh_failed, err)
    )
}
