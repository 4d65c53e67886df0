package com.calvovex.client.feature.me

import com.calvovex.client.core.api.contract.NotificationSettings

/**
 * Callbacks the "Me" tab hands to its settings rows. They navigate to the various pages,
 * apply notification toggles, and start demo mode; each defaults to a no-op.
 */
internal interface MeActions {
    /** Opens the routing page. */
    fun openRouting() {}

    /** Opens the connection-mode page. */
    fun openConnectMode() {}

    /** Opens the registered-devices page. */
    fun openDevices() {}

    /** Persists a changed alert toggle. */
    fun setNotify(n: NotificationSettings) {}

    /** Enables/disables launching the client at sign-in. */
    fun setAutostart(on: Boolean) {}

    /** Opens the in-app appearance (theme) picker. */
    fun openAppearance() {}
    /** Opens the in-app language (locale) picker. */
    fun openLanguage() {}
    /** Opens the in-app help page. */
    fun openHelp() {}
    /** Opens the in-app Privacy Policy. */
    fun openPrivacy() {}
    /** Opens the in-app third-party Licenses list. */
    fun openLicenses() {}
    /** Signs out. */
    fun logout() {}
    /** Starts demo mode. */
    fun openDemo() {}
    /** Opens the in-app update page. */
    fun openUpdate() {}
}
