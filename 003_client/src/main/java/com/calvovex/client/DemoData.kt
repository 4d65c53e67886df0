package com.calvovex.client

import com.calvovex.client.feature.config.data.ConfigDemo

/** demo 数据读取。 */
interface DemoData {
  /** 配置 demo 数据 */
  val config: ConfigDemo

  /** 按名字读诊断 demo 数据 */
  fun diagnostics(name: String): String

  /** 按名字读合同 demo 数据 */
  fun contract(name: String): String
}
