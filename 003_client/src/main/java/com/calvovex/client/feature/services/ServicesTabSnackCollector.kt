/*
 * Flow collector that shows each emitted string as a snackbar, one at a time in arrival order.
 */
package com.calvovex.client.feature.services

import com.calvovex.client.core.nav.AppNav

import kotlinx.coroutines.flow.FlowCollector

class ServicesTabSnackCollector(private val nav: AppNav) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        nav.snack(value)
    }
}
