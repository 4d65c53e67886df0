package com.calvovex.client.engine.net

import java.io.IOException

/**
 * 某一阶段的超时。继承 IOException；[stage] 标明是哪一段超时。
 */
class StageTimeoutException(val stage: String, message: String) : IOException(message)
