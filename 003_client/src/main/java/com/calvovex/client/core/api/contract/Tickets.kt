package com.calvovex.client.core.api.contract
