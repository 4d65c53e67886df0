package com.calvovex.client.feature.services

import com.calvovex.client.core.ui.icons.NmIcon

/** A connection action button: its [ConnActionKind], label, optional icon and whether it is drawn white. */
data class ConnAction(val kind: ConnActionKind, val label: String, val icon: NmIcon?, val white: Boolean)
