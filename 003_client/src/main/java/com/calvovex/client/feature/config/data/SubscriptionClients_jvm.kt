package com.calvovex.client.feature.config.data

import com.calvovex.client.importer.subscription.JvmSubscriptionTransport
import com.calvovex.client.importer.subscription.SubscriptionClient
import com.calvovex.client.platform.PlatformHost

/**
 * The JVM build ignores host and always returns a SubscriptionClient over JvmSubscriptionTransport.
 */
fun platformSubscriptionClient(host: PlatformHost): SubscriptionClient = SubscriptionClient(JvmSubscriptionTransport())
