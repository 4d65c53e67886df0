/*
 * Bundles an account value and its empty flag into one pair.
 */
package com.calvovex.client.feature.config.data

internal val accountPair: suspend (String?, Boolean) -> Pair<String?, Boolean> = { a, empty ->
    a to empty
}
