package com.calvovex.client.core.storage
