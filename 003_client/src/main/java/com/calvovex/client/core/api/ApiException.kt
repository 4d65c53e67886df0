package com.calvovex.client.core.api

import com.calvovex.client.core.api.contract.ApiErrorBody
import com.calvovex.client.core.api.contract.ErrorKey

/** Typed exception carrying the stable error code + mapped UI key. */
class ApiException(
    /** Stable error code; "NM-NET" = unreachable. */
    val code: String,
    override val message: String,
    /** HTTP status; 0 = offline / no server reached. */
    val status: Int = 400,
    /** Parsed error body when present. */
    val body: ApiErrorBody? = null,
    cause: Throwable? = null,
) : Exception(message, cause) {

    /** UI error key from the body, or [ErrorKey.Unknown] when there is none. */
    val error: ErrorKey
        get() = body?.error ?: ErrorKey.Unknown

    /** True for a 401 that is not an invalid-credentials error. */
    val unauthorized: Boolean get() = status == 401 && error != ErrorKey.InvalidCredentials

    /**
     * Status 0 is the only offline signal, so the constructor's 400 default always counts as a
     * server response.
     */
    val offline: Boolean get() = status == 0

    companion object {
        const val NETWORK = "NM-NET"

        /**
         * Code and message are copied from the body, and keeping the body lets [error] return its
         * key.
         */
        fun of(status: Int, body: ApiErrorBody): ApiException =
            ApiException(code = body.code, message = body.message, status = status, body = body)
    }
}
