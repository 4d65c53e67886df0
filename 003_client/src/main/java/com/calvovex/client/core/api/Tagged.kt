/*
 * Pairs any value with an etag string that may be null.
 */
package com.calvovex.client.core.api

/**
 * As a data class, equality and hashing compare both value and etag.
 */
data class Tagged<T>(val value: T, val etag: String?)
