package com.calvovex.client.engine.net

/** A proxy endpoint. [username]/[password] are null when there are no credentials. */
data class ProxyEndpoint(val host: String, val port: Int, val username: String?, val password: String?)
