/*
 * Maps an installer file name to a package kind by suffix, ignoring case.
 */
package com.calvovex.client.desktop.update

import java.io.File

/**
 * 安装包类型，按文件名后缀认。
 */
enum class PackageKind(
    val apiName: String,
    val ext: String
) {
    DMG("dmg", "dmg"),
    DEB("deb", "deb"),
    RPM("rpm", "rpm"),
    /**
     * For this kind, apiName is "tar" while ext is "tar.gz", so the two values are not
     * interchangeable.
     */
    TAR_GZ("tar", "tar.gz"),
    EXE("exe", "exe");

    companion object {
        /** 认不得返回 null。 */
        fun of(file: File): PackageKind? {
            val n = file.name.lowercase()
            return when {
                n.endsWith(".dmg") -> DMG
                n.endsWith(".deb") -> DEB
                n.endsWith(".rpm") -> RPM
                // ".tgz" also maps to TAR_GZ, but a bare ".tar" returns null.
                n.endsWith(".tar.gz") || n.endsWith(".tgz") -> TAR_GZ
                n.endsWith(".exe") -> EXE
                else -> null
            }
        }
    }
}
