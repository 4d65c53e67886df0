package com.calvovex.client.core.update

/** Где реально скачано. */
enum class DownloadVia { Direct, Tunnel }
