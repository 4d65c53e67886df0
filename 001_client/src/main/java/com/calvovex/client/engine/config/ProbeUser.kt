package com.calvovex.client.engine.config

/** 一个出口（tag）的调查用户及其密码。 */
data class ProbeUser(val tag: String, val username: String, val password: String)
