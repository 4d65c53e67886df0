/*
 * Holds subscription form input with fetch and save status, and derives whether saving is allowed.
 */
package com.calvovex.client.feature.config.ui

data class SubFormState(
    val editing: Boolean,
    val url: String,
    val name: String,
    val interval: Int?,
    val fetch: FetchView,
    val saving: Boolean = false,
    val existing: String? = null,
) {
    /**
     * Editing may save while the fetch is still Idle; a new entry needs an Ok fetch.
     */
    val canSave: Boolean
        get() = !saving && name.isNotBlank() &&
            (fetch is FetchView.Ok || (editing && fetch == FetchView.Idle))
}
