/*
 * Makes DemoUpdate verification callable as a function. It checks a partial file against a release
 * and returns the result unchanged.
 */
package com.calvovex.client

import com.calvovex.client.core.update.DemoUpdate
import com.calvovex.client.core.update.PartialFile
import com.calvovex.client.core.update.Release
import com.calvovex.client.core.update.VerifyResult

internal class AppGraphDemoVerify(private val demo: DemoUpdate) {
  operator fun invoke(partial: PartialFile, release: Release): VerifyResult = demo.verify(partial, release)
}
