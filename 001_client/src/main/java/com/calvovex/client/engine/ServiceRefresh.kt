package com.calvovex.client.engine

import com.calvovex.client.engine.ProfileFetch.Changed
import com.calvovex.client.engine.ProfileFetch.Failed
import com.calvovex.client.engine.ProfileFetch.NotModified
import com.calvovex.client.engine.profile.ConnectProfile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Servis profilini kaynaktan yeniler, sonucu [RefreshReport] olarak kaydeder
 * ve uygulanacak sonucu [refreshed]'e yazar. Profil ve etag, çalışma anındaki
 * güncel değerleri okumak için sağlayıcı olarak verilir.
 */
internal class ServiceRefresh(
    private val engine: ConnectEngine,
    private val fromVersion: Int,
    private val profile: () -> ConnectProfile,
    private val rec: ConnectEngine.Recorder,
    private val refreshed: Box<ProfileFetch?>,
    private val req: ServiceRequest,
    private val etag: () -> String?,
) {
    suspend fun run(): ProfileFetch {
        // Start time is taken before the timeout, so the reported duration includes waiting up to
        // 6000 ms.
        val t = engine.clock()
        // İptal yeniden fırlatılır; diğer hatalar Failed olarak döner.
        // Süre dolarsa sonuç "timeout" nedenli Failed olur.
        val fetch = withTimeoutOrNull(ConnectEngine.REFRESH_TIMEOUT_MS) {
            // A null source throws here and becomes Failed; rethrowing cancellation lets the
            // timeout yield null.
            try { req.source!!.refresh(profile().serviceId, etag()) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { Failed(e.toString()) }
        } ?: Failed("timeout")
        val s = when (fetch) {
            is Changed -> when {
                // Same version and an equal profile count as unchanged: fromVersion 7, fetched
                // version 7 and an identical profile give not_modified.
                fetch.profile.configVersion == fromVersion && fetch.profile == profile() -> "not_modified"
                else -> "changed"
            }
            NotModified -> "not_modified"
            is Failed -> "failed"
        }
        val report = RefreshReport(s, engine.clock() - t, fromVersion, (fetch as? Changed)?.profile?.configVersion)
        rec.refresh(report)
        // Yalnız "changed" sayılan yanıt uygulanır; aksi halde NotModified.
        val effective = if (fetch is Changed && report.result != "changed") NotModified else fetch
        // The box receives the downgraded result, never a discarded Changed.
        refreshed.value = effective
        return effective
    }
}
