package com.calvovex.client.feature.config.data

import com.calvovex.client.importer.subscription.SubscriptionClient
import com.calvovex.client.platform.PlatformHost

/**
 * The JVM build ignores host and always returns a default SubscriptionClient.
 */
actual fun platformSubscriptionClient(host: PlatformHost): SubscriptionClient = SubscriptionClient()
