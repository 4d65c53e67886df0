/*
 * Wraps a ConfigListActions object as a zero-argument callable; calling it runs that object's
 * newChain action.
 */
package com.calvovex.client.feature.config.ui

private class ChainsCardNewChain(receiver0: Any) :
    kotlin.jvm.functions.Function0<kotlin.Unit>,
    kotlin.jvm.internal.FunctionReferenceImpl(
        0,
        receiver0,
        ConfigListActions::class.java,
        "newChain",
        "newChain()V",
        0,
    ) {
    /**
     * The receiver is stored as Any, so this cast throws ClassCastException for any other type.
     */
    override fun invoke(): kotlin.Unit = (receiver as ConfigListActions).newChain()
}
