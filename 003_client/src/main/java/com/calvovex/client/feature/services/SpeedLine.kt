package com.calvovex.client.feature.services

/** The speed line: download, upload and session values. */
data class SpeedLine(val down: String, val up: String, val session: String)
