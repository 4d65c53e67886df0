/*
 * Wraps CheckActions.again as a plain no-argument function, so it fits any () -> Unit parameter.
 */
package com.calvovex.client.feature.check

internal class CheckAgainSecond(private val actions: CheckActions) : () -> Unit {
    override fun invoke() = actions.again()
}
