package com.calvovex.client.feature.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.icons.NmIconView
import com.calvovex.client.core.ui.theme.Nm
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.passkey_account
import org.jetbrains.compose.resources.stringResource

// Confirm-dialog content: a key icon next to the passkey account label.
private val passkeyRow: @Composable ColumnScope.() -> Unit = {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Nm.colors.soft).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) { NmIconView(NmIcon.Key, size = 18.dp, tint = Nm.colors.navy); Text(stringResource(Res.string.passkey_account), color = Nm.colors.ink, style = NmType.bodyMedium) }
}
