/*
 * Stateless singleton clock that works as a () -> Long, returning currentTimeMillis().
 */
package com.calvovex.client

import com.calvovex.client.core.util.currentTimeMillis

/** 取当前时间(毫秒)。 */
internal object UpdatesClock : () -> Long {
  override fun invoke(): Long = currentTimeMillis()
}
