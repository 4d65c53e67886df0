/*
 * Like ConfigListScreenOpenImport, this is a separate callable that also forwards to openImport on
 * its ConfigListActions receiver.
 */
package com.calvovex.client.feature.config.ui

private class ConfigListScreenOpenImportMenu(receiver0: Any) :
    kotlin.jvm.functions.Function0<kotlin.Unit>,
    kotlin.jvm.internal.FunctionReferenceImpl(
        0,
        receiver0,
        ConfigListActions::class.java,
        "openImport",
        "openImport()V",
        0,
    ) {
    /**
     * The receiver is stored as Any, so this cast throws ClassCastException for any other type.
     */
    override fun invoke(): kotlin.Unit = (receiver as ConfigListActions).openImport()
}
