package com.calvovex.client.platform

// Per-platform app directories: data, no-backup and cache paths.
data class AppDirs(val data: String, val noBackup: String, val cache: String)
