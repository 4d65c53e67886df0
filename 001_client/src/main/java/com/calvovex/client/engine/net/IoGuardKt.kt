/*
 * Hands a failed Result to IoGuard.surface and returns the same Result.
 */
@file:JvmName("IoGuardKt")

package com.calvovex.client.engine.net

fun <T> Result<T>.surfaceMainThreadIo(): Result<T> = onFailure(IoGuard::surface)
