/*
 * Runs a screen that gets a QR value either from the live camera or from one picked gallery image,
 * and hands the first non-blank value to the config commands. Both sources feed the local finish
 * function, which checks the done flag before acting. The scanning state decides whether the
 * camera and viewfinder are shown or a no-camera notice appears instead. It also sets the snackbar
 * lift and whether the scan hint shows. A floating top bar and the bottom gallery button are drawn
 * over the black background in both modes.
 */
package com.calvovex.client.feature.config.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calvovex.client.LocalAppGraph
import com.calvovex.client.core.nav.AppNav
import com.calvovex.client.core.nav.LocalAppNav
import com.calvovex.client.core.ui.components.BtnStyle
import com.calvovex.client.core.ui.components.IconButton
import com.calvovex.client.core.ui.components.NavigationBarSpacer
import com.calvovex.client.core.ui.components.NmButton
import com.calvovex.client.core.ui.components.StatusBarSpacer
import com.calvovex.client.core.ui.components.SystemBarIcons
import com.calvovex.client.core.ui.icons.NmIcon
import com.calvovex.client.core.ui.theme.NmType
import com.calvovex.client.core.util.DeviceTexts
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.deviceString
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.common_back
import com.calvovex.client.resources.config_qr_none
import com.calvovex.client.resources.config_qr_title
import com.calvovex.client.resources.config_scan_hint
import com.calvovex.client.ui.SnackbarLift
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/**
 * 扫码取景框:铺满相机预览,按可用宽度画出相框。
 */
@Composable
fun QrViewfinder() {
    // Because of fillMaxSize, the constraints that QrFrame.Overlay receives are the full preview
    // area.
    BoxWithConstraints(Modifier.fillMaxSize(), content = QrFrame.Overlay)
}

/**
 * Route screen for QR scanning; it reads navigation, the host graph and the config commands from
 * composition locals and remembered helpers.
 */
@Composable
fun HostQrScanRouteScreen() {
    val nav = LocalAppNav.current
    val host = LocalAppGraph.current.host
    val res = Texts
    val cmd = rememberConfigCommands()
    val scope = rememberCoroutineScope()
    SystemBarIcons(true)
    // 是否显示相机取景(初值取决于平台能否用摄像头扫码)。
    val scanning = remember { mutableStateOf(host.qr.canScanWithCamera) }
    // 去重护栏:只处理第一个有效结果。
    val done = remember { mutableStateOf(false) }

    // Single sink for camera and gallery results. A blank or null value shows the snackbar but
    // leaves done false, so scanning can go on. For example, "" shows the notice, then "abc" sets
    // done, pops the page and runs handleQr("abc"), and a later "abc" is dropped at the first
    // check.
    fun finish(value: String?) {
        if (done.value) return
        if (value.isNullOrBlank()) {
            nav.snack(res.getString(Res.string.config_qr_none))
            return
        }
        done.value = true
        nav.controller.popBackStack() // 先退扫码页,再处理扫码结果
        cmd.handleQr(value)
    }

    val files = host.files
    // Only the first picked image is used, and an empty list does nothing. Decoding runs in the
    // screen's coroutine scope, and its result goes through finish, so an image that yields null
    // or blank gets the same snackbar as a failed scan.
    val pickFromGallery =
        files.rememberImagePicker(1, 2_000) { picked ->
            picked.firstOrNull()?.let { scope.launch { finish(host.qr.decodeImage(it.bytes)) } }
        }

    // 抬高 snackbar,避开底栏。
    SnackbarLift(if (scanning.value) 120.dp else 88.dp)

    // Children draw in order, so the Column overlays the camera and viewfinder, and black fills
    // any area the camera does not cover.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // 相机铺底。
        if (scanning.value) {
            // onCancel sets scanning to false, which removes the camera and viewfinder, shows the
            // no-camera notice and lowers the snackbar lift from 120 dp to 88 dp.
            host.qr.CameraScanner(
                onResult = { finish(it) },
                onCancel = { scanning.value = false },
                modifier = Modifier.fillMaxSize(),
            )
            QrViewfinder()
        }
        Column(Modifier.fillMaxSize()) {
            StatusBarSpacer()
            // 悬浮顶栏:返回键 + 标题。
            Row(
                Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(
                    NmIcon.Back,
                    onClick = { nav.back() },
                    tint = Color.White,
                    contentDescription = stringResource(Res.string.common_back),
                )
                Text(
                    stringResource(Res.string.config_qr_title),
                    color = Color.White,
                    style = NmType.title,
                    modifier = Modifier.padding(start = 2.dp),
                )
            }
            // Pushes the bottom actions to the screen's foot.
            Spacer(Modifier.weight(1f))
            // 相机不可用时显示说明。
            if (!scanning.value) {
                Text(
                    deviceString(DeviceTexts.scanNoCamera),
                    color = Color.White.copy(alpha = 0.86f),
                    style = NmType.body,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp),
                )
                // With the spacer above, this centres the notice between the top bar and the
                // bottom actions.
                Spacer(Modifier.weight(1f))
            }
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The scan hint only makes sense while the camera is showing.
                if (scanning.value) {
                    Text(
                        stringResource(Res.string.config_scan_hint),
                        color = Color.White.copy(alpha = 0.86f),
                        style = NmType.body,
                        textAlign = TextAlign.Center,
                    )
                }
                // The gallery button appears in both modes, so a user without a camera can still
                // import a code.
                NmButton(
                    deviceString(DeviceTexts.qrGallery),
                    onClick = { pickFromGallery() },
                    modifier = Modifier.fillMaxWidth(),
                    style = BtnStyle.Glass,
                    icon = NmIcon.Image,
                )
            }
            NavigationBarSpacer()
        }
    }
}
