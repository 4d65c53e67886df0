/*
 * Serves demo data by reading bundled text resources by relative path and exposing a fixed demo
 * configuration object. Contract files and diagnostics files are read from separate resource
 * folders through the same read helper.
 */
package com.calvovex.client.demo

import androidx.compose.runtime.internal.StabilityInferred
import com.calvovex.client.DemoData
import com.calvovex.client.demo.resources.Res
import com.calvovex.client.feature.config.data.ConfigDemo
import com.calvovex.client.feature.config.data.DemoConfig
import kotlinx.coroutines.runBlocking

@StabilityInferred(parameters = 1)
object DemoKit : DemoData {

    override fun contract(name: String): String = read("files/contract/$name")

    override fun diagnostics(name: String): String = read("files/mock/diagnostics/$name")

    override val config: ConfigDemo get() = DemoConfig

    /**
     * Blocks the calling thread until the suspending resource read completes, then decodes the
     * bytes as UTF-8 text.
     */
    private fun read(path: String): String = runBlocking {
        Res.readBytes(path).decodeToString()
    }
}
