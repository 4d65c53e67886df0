package com.calvovex.client.desktop.cli

/** Usage/validation error → exit 64 (EX_USAGE). */
class CliError(msg: String) : Exception(msg)
