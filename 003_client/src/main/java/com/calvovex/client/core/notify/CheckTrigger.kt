package com.calvovex.client.core.notify

/** Where an evaluator pass was triggered — the trigger drives cadence (see [CheckCadence]). */
enum class CheckTrigger { Start, Foreground, ConnectedPoll, Background }
