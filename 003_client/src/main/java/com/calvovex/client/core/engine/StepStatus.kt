/*
 * Lifecycle states of a connect step, used by Step and StepTime; Step defaults to Wait.
 */
package com.calvovex.client.core.engine

/** Per-step lifecycle. */
enum class StepStatus {
  Wait,
  Run,
  Done,
  Fail,
}
