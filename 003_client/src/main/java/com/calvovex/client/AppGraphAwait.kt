/*
 * Suspends until the wrapped Deferred finishes, then returns its result untyped as Any?.
 */
package com.calvovex.client

import kotlinx.coroutines.Deferred

/** 等待 [job] 的结果。 */
internal class AppGraphAwait(private val job: Deferred<*>) {
  suspend operator fun invoke(): Any? = job.await()
}
