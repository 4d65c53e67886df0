/*
 * Callbacks the check feature calls to go back, report, run again or open a URL.
 */
package com.calvovex.client.feature.check

interface CheckActions {
    fun back()
    fun report()
    fun again()
    fun openUrl(url: String)
}
