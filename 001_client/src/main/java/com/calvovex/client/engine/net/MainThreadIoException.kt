package com.calvovex.client.engine.net

/** 主线程上做了阻塞 IO（[IoGuard.strict] 时由 [IoGuard.offMain] 抛出）。 */
class MainThreadIoException(val what: String) : RuntimeException("主线程上做了阻塞 IO：$what")
