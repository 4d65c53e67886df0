package com.calvovex.client.core.update

/** Reads package facts of APKs. */
interface ApkInspector {
    /** The facts of the installed build. */
    fun installed(): PackageFacts

    /** Facts of the APK at [path]; null if they can't be read. */
    fun inspect(path: String): PackageFacts?
}
