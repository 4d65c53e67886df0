package com.calvovex.client.core.engine
