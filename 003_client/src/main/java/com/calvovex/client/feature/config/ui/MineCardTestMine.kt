/*
 * Wraps a ConfigListActions object as a zero-argument callable; calling it runs that object's
 * testMine action.
 */
package com.calvovex.client.feature.config.ui

private class MineCardTestMine(receiver0: Any) :
    kotlin.jvm.functions.Function0<kotlin.Unit>,
    kotlin.jvm.internal.FunctionReferenceImpl(
        0,
        receiver0,
        ConfigListActions::class.java,
        "testMine",
        "testMine()V",
        0,
    ) {
    /**
     * The receiver is held as Any, so this cast fails for any other type.
     */
    override fun invoke(): kotlin.Unit = (receiver as ConfigListActions).testMine()
}
