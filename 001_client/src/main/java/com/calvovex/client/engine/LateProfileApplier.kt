package com.calvovex.client.engine

import kotlinx.coroutines.Deferred

/**
 * Geç tamamlanan profil yenilemesini bekler. Sonuç `Changed` ise host
 * [ConnectEngine.onLateProfile] dinleyicisi bağlamışsa ona iletir,
 * bağlamamışsa profili motora doğrudan uygular.
 */
class LateProfileApplier(
    private val engine: ConnectEngine,
    private val job: Deferred<ProfileFetch>,
) {
    suspend fun applyFetch() {
        // Failed and NotModified results end here without applying anything.
        val r = job.await() as? ProfileFetch.Changed ?: return
        // Read after awaiting, so a listener set meanwhile still receives it.
        val host = engine.onLateProfile
        if (host == null) engine.applyProfile(r.profile, r.etag, true)
        else host(r.profile, r.etag)
    }
}
