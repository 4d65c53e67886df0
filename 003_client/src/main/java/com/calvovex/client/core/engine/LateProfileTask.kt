package com.calvovex.client.core.engine

import com.calvovex.client.engine.profile.ConnectProfile

/** Hands a profile that arrived late to [LiveConnectionEngine.lateProfile]. */
internal suspend fun LiveConnectionEngine.lateProfileTask(
    cp: ConnectProfile,
    etag: String?,
) {
    // lateProfile takes the service id as a string, not a number.
    lateProfile(cp.serviceId.toString(), cp.configVersion, etag)
}
