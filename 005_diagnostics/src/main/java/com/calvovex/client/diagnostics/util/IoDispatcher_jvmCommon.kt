package com.calvovex.client.diagnostics.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** `Dispatchers.IO` для JVM-таргетов. */
internal val ioDispatcher: CoroutineDispatcher get() = Dispatchers.IO
