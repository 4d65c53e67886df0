package com.calvovex.client.importer.mask

/**
 * 隐私预览里「哪一类东西是密钥、已遮住」——只标类别，绝不带值。
 */
enum class MaskedField {
    NODE, // 节点摘要（地址可打码，见 [Masker.maskHost]）
    UUID, // VLESS/VMess 的 id、TUIC 的 uuid
    PASSWORD, // 连接密码
    USERNAME, // SOCKS/HTTP 的登录用户名
    /**
     * Shared by WireGuard's key list and the Reality line, so the category alone doesn't show
     * which.
     */
    PUBLIC_KEY, // Reality 公钥 / WireGuard 公钥
    SHORT_ID, // Reality short-id
    PRIVATE_KEY, // WireGuard 私钥
    PRE_SHARED_KEY, // WireGuard 预共享密钥
    OBFS_PASSWORD, // Hysteria/Hysteria2 混淆密码
    SUBSCRIPTION, // 来自哪条订阅（只有名字，不含地址）
}
