/*
 * Lazily builds one shared DemoFlavor backed by DemoKit on first access.
 */
package com.calvovex.client.demo

import com.calvovex.client.DemoFlavor

val demoFlavor: DemoFlavor by lazy { DemoFlavor(DemoKit) }
