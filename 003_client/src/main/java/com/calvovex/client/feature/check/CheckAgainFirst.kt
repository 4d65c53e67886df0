/*
 * Wraps CheckActions.again as a plain no-argument function, so it fits any () -> Unit parameter.
 */
package com.calvovex.client.feature.check

internal class CheckAgainFirst(private val actions: CheckActions) : () -> Unit {
    override fun invoke() = actions.again()
}
