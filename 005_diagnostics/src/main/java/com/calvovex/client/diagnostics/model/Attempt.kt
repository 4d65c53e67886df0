/*
 * Records one connection attempt's target, transport and result, plus optional failure phase,
 * timings and error details.
 */
package com.calvovex.client.diagnostics.model

import kotlinx.serialization.Serializable

/**
 * Decoding needs address, port, transportId, network and result; any other field left out takes
 * its default.
 */
@Serializable
data class Attempt(
  val entryId: String? = null,
  val address: String,
  val port: Int,
  val transportId: String,
  val kind: String? = null,
  val network: String,
  val ipFamily: String = "ipv4",
  val result: AttemptResult,
  val failedPhase: Phase? = null,
  val ms: Int? = null,
  val timings: Timings = Timings(),
  val errorCode: String? = null,
  val coreError: CoreError? = null,
)
