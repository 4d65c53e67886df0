package com.calvovex.client.core.update

/** Download failure causes. */
enum class DownloadError { Network, Http, Storage, TooLarge }
