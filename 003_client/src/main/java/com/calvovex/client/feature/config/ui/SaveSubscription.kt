/*
 * Saves the subscription form along one of three paths. An edited record is updated in the
 * background, followed by a snack and a back navigation. With nothing edited and no fetched
 * outcome, only the form's saving flag is cleared. Otherwise the subscription is added, reported
 * as saved or updated with its node count, and the Config tab is selected.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.runtime.MutableState
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.ui.components.MainTab
import com.calvovex.client.core.util.Texts
import com.calvovex.client.feature.config.data.ConfigRepository
import com.calvovex.client.feature.config.data.SubRecord
import com.calvovex.client.importer.subscription.FetchOutcome
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.config_sub_edited
import com.calvovex.client.resources.config_sub_saved
import com.calvovex.client.resources.config_sub_updated

internal suspend fun saveSubscription(
    editing: SubRecord?,
    outcome: FetchOutcome.Success?,
    repo: ConfigRepository,
    form: MutableState<SubFormState>,
    existingId: MutableState<String?>,
    name: String,
    nav: AppNav,
    res: Texts,
) {
    // The edit path is checked first, so an edit goes ahead even when outcome is null.
    editing?.let {
        repo.startInBackground {
            editSubscription(it.id, form.value.url, name, form.value.interval, outcome)
        }.await()
        nav.snack(res.getString(Res.string.config_sub_edited))
        nav.back()
        return
    }
    // Without a fetched outcome there is nothing to save; just reset the saving flag.
    outcome ?: run {
        form.value = form.value.copy(saving = false)
        return
    }
    // This is read before the add so it can be compared with the id the add returns.
    val updating = existingId.value
    val id: String = repo.startInBackground { addSubscription(form.value.url, name, form.value.interval, outcome) }.await()
    // Same id as before means an existing subscription was updated rather than newly saved.
    nav.snack(
        if (updating == id) res.getString(Res.string.config_sub_updated, name, repo.subNodes(id).size)
        else res.getString(Res.string.config_sub_saved, name, repo.subNodes(id).size),
    )
    nav.switchTab(MainTab.Config)
}
