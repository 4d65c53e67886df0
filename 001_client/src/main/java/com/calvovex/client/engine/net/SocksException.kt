package com.calvovex.client.engine.net

import java.io.IOException

/** SOCKS failure carrying its [reply] code. */
class SocksException(val reply: Int, message: String) : IOException(message, null)
