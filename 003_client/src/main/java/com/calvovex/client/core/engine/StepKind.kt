package com.calvovex.client.core.engine

/** Kind of step rendered in a boot tick. */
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
