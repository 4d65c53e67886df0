package com.calvovex.client.core.engine

/** Kind of step shown for a connect attempt. */
enum class StepKind {
  ServiceStatus,
  /**
   * Fills Step's entry-pick fields, such as entriesTested and latencyMs.
   */
  PickEntry,
  Handshake,
  VerifyExit,
  Hop,
  ExitLookup,
}
