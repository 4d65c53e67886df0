/*
 * Classifies the running OS once from os.name and derives the os-arch folder name used for bundled
 * binaries.
 */
package com.calvovex.client.desktop.sys

/** 当前主机操作系统及对应的平台目录名（os-arch）。 */
enum class HostOs {
    MAC, LINUX, WINDOWS;

    companion object {
        val current: HostOs = run {
            val n = System.getProperty("os.name").orEmpty().lowercase()
            when {
                n.contains("mac") || n.contains("darwin") -> MAC
                // This is checked after mac, so "darwin", which contains "win", still maps to MAC.
                n.contains("win") -> WINDOWS
                else -> LINUX
            }
        }
        val platformDir: String = run {
            val os = when (current) {
                MAC -> "darwin"; LINUX -> "linux"; WINDOWS -> "windows"
            }
            // Any architecture other than aarch64/arm64 is treated as amd64.
            val arch = when ((System.getProperty("os.arch") ?: "").lowercase()) {
                "aarch64", "arm64" -> "arm64"
                else -> "amd64"
            }
            "$os-$arch"
        }
    }
}
