package com.calvovex.client.core.update

/** Сведения о пакете: имя, versionCode и подписи. */
data class PackageFacts(val packageName: String, val versionCode: Long, val signers: Set<String>)
