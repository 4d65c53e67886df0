package com.calvovex.client.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.calvovex.client.core.ui.components.GlassCard
import com.calvovex.client.core.ui.components.NmPage
import com.calvovex.client.core.ui.components.NmText
import com.calvovex.client.core.ui.theme.NmType

/**
 * A titled page with an optional back action and a simple "coming soon" body.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaceholderPage(title: String, onBack: (() -> Unit)? = null) {
  // onBack is forwarded unchanged, including null when the caller supplies no back action.
  NmPage(title = title, onBack = onBack) {
    GlassCard(Modifier.fillMaxWidth()) {
      // The body is fixed text, so only the title differs between placeholder pages.
      NmText("Coming soon.", NmType.BodyLarge)
    }
  }
}
