/*
 * Lists the three routing modes a client can switch between.
 */
package com.calvovex.client.importer.routing

/** 客户端路由模式。 */
enum class RoutingMode {
    SMART,
    GLOBAL,
    SUBSCRIPTION_RULES,
}
