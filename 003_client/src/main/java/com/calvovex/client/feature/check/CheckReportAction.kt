package com.calvovex.client.feature.check

/**
 * A function object that forwards to actions.report() wherever a () -> Unit callback is expected.
 */
internal class CheckReportAction(private val actions: CheckActions) : () -> Unit {
    override fun invoke() = actions.report()
}
