package com.calvovex.client.core.engine

/** Measured outcome of one connect step: how long it took and how it ended. */
data class StepTime(
  val kind: StepKind,
  val status: StepStatus,
  val ms: Long,
  val errorCode: String? = null,
  val note: String? = null,
)
