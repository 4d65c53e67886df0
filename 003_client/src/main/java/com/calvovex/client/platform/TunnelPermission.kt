package com.calvovex.client.platform

/**
 * VPN 授权。
 */
interface TunnelPermission {
    /** 现在能不能装 VPN。 */
    suspend fun isGranted(): Boolean

    /**
     * 去拿授权。
     *
     * 返回的是用户是否授权。
     */
    suspend fun request(): Boolean
}
