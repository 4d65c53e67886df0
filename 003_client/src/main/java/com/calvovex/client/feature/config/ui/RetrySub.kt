/*
 * Refreshes one subscription in the background and reports the outcome in a snackbar.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_sub_refresh_failed
import com.calvovex.client.resources.config_sub_refreshed
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.retrySub(repo: ConfigRepository, nav: AppNav, res: Texts, id: String) {
    // await suspends until the refresh ends, so the snackbar appears only afterwards. A null error
    // counts as success and shows the subscription's node count after the refresh; otherwise the
    // error appears in the failure text.
    nav.snack(
        repo.startInBackground { refresh(id) }.await().let { err ->
            if (err == null) res.getString(Res.string.config_sub_refreshed, repo.subNodes(id).size)
            else res.getString(Res.string.config_sub_refresh_failed, err)
        },
    )
}
