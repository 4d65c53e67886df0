package com.calvovex.client.feature.detail

/** 连接会话三态：未连接→连接中→已连接。 */
enum class DetailConn { Idle, Connecting, Connected }
