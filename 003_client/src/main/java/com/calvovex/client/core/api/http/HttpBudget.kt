package com.calvovex.client.core.api.http

/**
 * Transport timeouts, carried in the coroutine context: how long to wait for the
 * connection and how long to wait for reads, in milliseconds.
 */
class HttpBudget(val connectMs: Int, val readMs: Int) :
  kotlin.coroutines.AbstractCoroutineContextElement(Key) {
  /**
   * The companion doubles as the context key, so coroutineContext[HttpBudget] finds this element.
   */
  companion object Key :
    kotlin.coroutines.CoroutineContext.Key<HttpBudget> {
    val QUICK = HttpBudget(4_000, 6_000)
    val LOGIN = HttpBudget(5_000, 10_000)
  }
}
