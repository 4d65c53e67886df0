package com.calvovex.client.importer.model

/** 问题类型：决定面板里用什么图标/说明。 */
enum class IssueCode {
    NOT_NODE_LINK,      // 不是节点分享链接 / 不是代理配置
    WEB_URL,            // 通用网页链接，不是节点分享链接
    SUBSCRIPTION_URL,   // 订阅/更新链接，不是节点分享链接
    TELEGRAM_PROXY,     // tg:// / t.me 代理分享
    UNSUPPORTED_PROTOCOL,   // 节点协议本身不支持
    /**
     * Like UNSUPPORTED_PROTOCOL, the node is skipped, not imported; here it is a feature the
     * node uses that is not supported.
     */
    UNSUPPORTED_FEATURE,    // 节点用了本 app 不支持的功能→整个节点被跳过
    MISSING_FIELD,          // 缺必填字段
    INVALID_FIELD,          // 字段值无效
    BAD_ENCODING,       // 分享链接 Base64 解不出
    DUPLICATE,          // 重复节点
    FORMAT_ERROR,       // 格式整体无法识别 / 全部条目跳过
    REMOTE_PROVIDER,    // 远程订阅（proxy-providers），离线预览不抓取
}
