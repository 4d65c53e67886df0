package com.calvovex.client.feature.services

/** A service's own link state. */
enum class SvcLink { None, Connecting, Connected, ChainExit, Failed }
