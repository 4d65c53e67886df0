/*
 * Each outcome pairs with the lowercase string sent in its place.
 */
package com.calvovex.client.engine

enum class StepOutcome(val wire: String) {
    PASS("pass"), WARN("warn"), FAIL("fail"), SKIP("skip"),
}
