/*
 * Lets HelperClient run over whatever connection its opener returns.
 */
package com.calvovex.client.desktop.helper

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/** 一条助手连接：读写端 + 关连接。关连接必须把一切阻塞读顶出来（看门狗靠它）。 */
interface HelperLink : Closeable {
    val input: InputStream
    val output: OutputStream
}
