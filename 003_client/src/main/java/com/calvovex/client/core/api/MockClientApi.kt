package com.calvovex.client.core.api

// ── version-update demo values used by the mock ──
private const val DEMO_NEW_VERSION = "1.0.1"
/**
 * Demo release-notes text shown alongside DEMO_NEW_VERSION in the mock update prompt.
 */
private const val DEMO_NEW_NOTES = "连接更稳，修了几个小问题。"
