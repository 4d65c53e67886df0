/*
 * Key-value store of strings whose get may return null and whose put accepts a null value.
 */
package com.calvovex.client.core.update

interface SmallStore { fun get(key: String): String?; fun put(key: String, value: String?) }
