/*
 * Enumerates the six button styles a button can be drawn in.
 */
package com.calvovex.client.core.ui.components

enum class BtnStyle { Primary, Ghost, Quiet, White, Glass, Off }
