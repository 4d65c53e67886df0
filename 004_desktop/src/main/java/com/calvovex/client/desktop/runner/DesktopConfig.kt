package com.calvovex.client.desktop.runner

/** 本进程可执行文件的路径；取不到时为 null。 */
fun currentProcessPath(): String? = ProcessHandle.current().info().command().orElse(null)
