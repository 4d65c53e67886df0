package com.calvovex.client.feature.config.data

import kotlinx.coroutines.async

/** Запускает фоновый блок и отдаёт его результат. */
fun <T> ConfigRepository.startInBackground(block: suspend ConfigRepository.() -> T) = async { block() }
