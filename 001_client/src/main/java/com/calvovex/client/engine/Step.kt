/*
 * Each step carries the snake_case string used for it on the wire, not its enum name.
 */
package com.calvovex.client.engine

enum class Step(val wire: String) {
    SERVICE_STATUS("service_status"),
    SELECT_ENTRY("select_entry"),
    HANDSHAKE("handshake"),
    VERIFY_EXIT("verify_exit"),
    @Deprecated("引擎不再发 profile_refresh：用时算在 select_entry 里，次数在 retries")
    PROFILE_REFRESH("profile_refresh"),
}
