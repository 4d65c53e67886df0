/*
 * Exception that carries a required message and an optional cause, which defaults to null.
 */
package com.calvovex.client.core.update

class StorageException(message: String, cause: Throwable? = null) : Exception(message, cause)
