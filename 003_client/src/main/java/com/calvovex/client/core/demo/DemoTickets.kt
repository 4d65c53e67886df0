/*
 * Selects which ticket data the demo shows.
 */
package com.calvovex.client.core.demo

enum class DemoTickets { Mixed, Empty }
