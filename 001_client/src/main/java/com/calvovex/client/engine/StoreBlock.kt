package com.calvovex.client.engine

/**
 * Verilen bloğu askıya alınabilir bir bağlamda çalıştırıp sonucunu döndürür.
 */
class StoreBlock(private val block: () -> Any?) {
    /**
     * The plain block runs synchronously within the calling coroutine, without suspending.
     */
    suspend fun run() = block()
}
