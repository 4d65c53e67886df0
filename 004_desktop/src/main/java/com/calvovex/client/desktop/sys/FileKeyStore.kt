/*
 * Keeps each key as raw bytes in its own file under dir, named from the alias. put() writes
 * through a temp file and renames it into place. get() returns null when no file exists.
 */
package com.calvovex.client.desktop.sys

import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermission

/**
 * 基于文件的密钥存储：每个 alias 一个文件，目录权限 0700，文件 0600（系统支持 POSIX 权限时）。
 */
class FileKeyStore(private val dir: File) : KeyStore {

    /**
     * Characters other than letters, digits, dot, underscore and hyphen become _, so "a/b" maps to
     * a_b.key, and "a/b" and "a:b" share one file.
     */
    private fun file(alias: String): File =
        File(dir, alias.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".key")

    override fun get(alias: String): ByteArray? =
        file(alias).takeIf { it.isFile }?.readBytes()

    override fun put(alias: String, key: ByteArray) {
        dir.mkdirs()
        runCatching {
            Files.setPosixFilePermissions(
                dir.toPath(), setOf(
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_WRITE,
                    PosixFilePermission.OWNER_EXECUTE
                )
            )
        }
        val f = file(alias)
        val tmp = File(dir, "${f.name}.tmp")
        // A leftover temp file is cleared first because createFile throws if the path already
        // exists.
        tmp.delete()
        Files.createFile(tmp.toPath())
        // Permissions are narrowed while the file is still empty, before the key bytes are
        // written.
        runCatching {
            Files.setPosixFilePermissions(
                tmp.toPath(), setOf(
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_WRITE
                )
            )
        }
        tmp.writeBytes(key)
        if (!tmp.renameTo(f)) {
            // rename 失败时先删除目标文件再重试
            f.delete()
            tmp.renameTo(f)
        }
    }

    override fun delete(alias: String) {
        file(alias).delete()
    }
}
