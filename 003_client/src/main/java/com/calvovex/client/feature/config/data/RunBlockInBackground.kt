package com.calvovex.client.feature.config.data

import kotlinx.coroutines.async

/** Запускает фоновый блок работы с репозиторием. */
fun ConfigRepository.runInBackground(block: suspend ConfigRepository.() -> Unit) = async { block() }
