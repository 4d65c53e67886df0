package com.calvovex.client.core.storage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** Account-scoped storage. */
interface AccountStore {
    val account: StateFlow<String?>
    suspend fun read(key: String): String?
    suspend fun write(key: String, value: String)
    suspend fun delete(key: String)
    fun observe(key: String): Flow<String?>
    /**
     * Takes an explicit account id rather than reading the current account value.
     */
    suspend fun wipe(accountId: String)
}
