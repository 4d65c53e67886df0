/*
 * Refreshes one subscription in the background and reports the result in a snack; a null result
 * from refresh counts as success.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.SubRecord
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_sub_refresh_failed
import com.calvovex.client.resources.config_sub_refreshed

internal suspend fun subDetailRefresh(repo: ConfigRepository, nav: AppNav, res: Texts, sub: SubRecord) {
    val error = repo.startInBackground { refresh(sub.id) }.await()
    nav.snack(
        if (error == null) res.getString(Res.string.config_sub_refreshed, repo.subNodes(sub.id).size)
        else res.getString(Res.string.config_sub_refresh_failed, error),
    )
}
