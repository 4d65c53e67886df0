package com.calvovex.client.platform

/**
 * The host platform, as the app sees it. [apiName] is its name on the API.
 */
enum class HostKind(val apiName: String) {
    /**
     * apiName is the wire value, so changing a string changes what the API receives.
     */
    Android("android"),
    Ios("ios"),
    Macos("macos"),
    Windows("windows"),
    Linux("linux");

    /** macOS, Windows and Linux count as desktop; everything else as mobile. */
    val isDesktop get() = this == Macos || this == Windows || this == Linux
    /**
     * Android and Ios are the mobile hosts.
     */
    val isMobile get() = !isDesktop
}
