package com.calvovex.client.feature.config.ui

/** Tone of one step-list row. */
enum class StepTone { Ok, Bad, Wait, Running }
