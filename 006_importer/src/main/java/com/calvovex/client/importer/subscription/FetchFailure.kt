package com.calvovex.client.importer.subscription

/**
 * 拉取订阅失败的分类。
 *
 * 每种失败都对应一句用户看得懂的文案，而不是 HTTP 状态码或异常名。
 */
enum class FetchFailure {

    /** 订阅地址写法不对。 */
    BAD_URL,

    /** 连接超时。 */
    TIMEOUT,

    /** 域名解析失败。 */
    DNS,

    /** 连接失败。 */
    CONNECT,

    /** 证书校验失败。 */
    CERTIFICATE,

    /** 403。 */
    FORBIDDEN,

    /** 404。 */
    NOT_FOUND,

    /** 5xx。 */
    SERVER_ERROR,

    /** 其他非 2xx。 */
    HTTP_ERROR,

    /** 返回了网页而不是订阅。 */
    WEB_PAGE,

    /** 格式无法识别。 */
    UNRECOGNIZED,

    /** 返回成功但内容是空的。 */
    EMPTY,

    /** 解析得到节点但可用数为零。 */
    NO_USABLE_NODES,

    /** 超过响应体上限。 */
    TOO_LARGE,
}
