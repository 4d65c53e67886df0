/*
 * Turns the ticket store's refresh into one suspend call that returns a success flag.
 */
package com.calvovex.client

/** 刷新一次工单列表,返回是否成功。 */
internal class AppGraphTicketsOnce(private val graph: AppGraph) {
  suspend operator fun invoke(): Boolean {
    graph.tickets.refresh()
    // refresh() 不返回结果,用 error 判断:无错误即成功
    return graph.tickets.error.value == null
  }
}
