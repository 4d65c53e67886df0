package com.calvovex.client.core.update

/** Every way a download can stop. */
enum class UpdateFailure { Network, Server, Storage, Corrupt, NotOurs, NotNewer, InstallFailed, Cancelled, NoUrl }
