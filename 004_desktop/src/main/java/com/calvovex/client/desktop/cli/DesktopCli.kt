package com.calvovex.client.desktop.cli

import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/** encodeDefaults=true so fields left at their default values are still emitted. */
val statusJson = Json { encodeDefaults = true }

fun main(args: Array<String>) {
    val code = try {
        runBlocking { DesktopCli(args.toList()).run() }
    } catch (e: CliError) {
        System.err.println("desktop-cli: ${e.message}")
        // Only CliError maps to exit 64; any other exception leaves main uncaught.
        64
    }
    exitProcess(code)
}
