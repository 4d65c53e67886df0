/*
 * Wires the whole client from one host and flavor. A flavor with a demo gets the mock API,
 * diagnostics, update flow and collector; otherwise HTTP-backed ones are built. Config, session,
 * services, connection, update checks and diagnostics are then created on one supervisor scope.
 * Parts talk through callbacks: Http passes server clock readings to the collector and launches
 * sign-out on unauthorized errors. Each fetched config updates the stored links, the checks and
 * the uploader's flush interval. init attaches the tunnel and launches the long-running watchers;
 * the public methods give API bases, headers, device registration, site links and a shared
 * public-IP lookup.
 */
package com.calvovex.client

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.api.MockClientApi
import com.calvovex.client.core.api.MockSource
import com.calvovex.client.core.api.SharedAppConfig
import com.calvovex.client.core.api.contract.AppLinks
import com.calvovex.client.core.api.contract.AppUpdate
import com.calvovex.client.core.api.contract.DeviceRegistration
import com.calvovex.client.core.api.contract.NotificationSettings
import com.calvovex.client.core.api.contract.Platform
import com.calvovex.client.core.api.http.Http
import com.calvovex.client.core.api.http.HttpClientApi
import com.calvovex.client.core.api.http.HttpDiagnosticsApi
import com.calvovex.client.core.api.http.HttpTexts
import com.calvovex.client.core.bridge.ConfigFeature
import com.calvovex.client.core.bridge.NoConfigFeature
import com.calvovex.client.core.demo.DemoCollector
import com.calvovex.client.core.demo.DemoScenarioStore
import com.calvovex.client.core.diag.DiagRecorder
import com.calvovex.client.core.diag.SecretBoxBlobCipher
import com.calvovex.client.core.diag.PublicNetwork
import com.calvovex.client.core.diag.ReportBuilder
import com.calvovex.client.core.diag.ReportsRepository
import com.calvovex.client.core.engine.ConnectionController
import com.calvovex.client.core.engine.ConnectionEngine
import com.calvovex.client.core.notify.AppChecks
import com.calvovex.client.core.notify.CheckCadence
import com.calvovex.client.core.notify.CheckTrigger
import com.calvovex.client.core.notify.HostEventPoster
import com.calvovex.client.core.notify.KvSmallStore
import com.calvovex.client.core.notify.LaNotifyCalendar
import com.calvovex.client.core.notify.NotifyLinks
import com.calvovex.client.core.notify.NotifySwitches
import com.calvovex.client.core.notify.NotifyTarget
import com.calvovex.client.core.notify.ResNotifyTexts
import com.calvovex.client.core.notify.ScreenTracker
import com.calvovex.client.core.nav.SiteLinks
import com.calvovex.client.core.session.AppSettings
import com.calvovex.client.core.session.ServicesRepository
import com.calvovex.client.core.session.SessionRepository
import com.calvovex.client.core.session.TicketsRepository
import com.calvovex.client.core.storage.EncryptedAccountStore
import com.calvovex.client.core.update.DemoUpdate
import com.calvovex.client.core.update.UpdateCenter
import com.calvovex.client.core.update.UpdateDownloader
import com.calvovex.client.core.update.UpdateFlow
import com.calvovex.client.core.update.UpdateVariants
import com.calvovex.client.core.update.UpdateVerifier
import com.calvovex.client.core.util.DeviceRes
import com.calvovex.client.core.util.Texts
import com.calvovex.client.core.util.Time
import com.calvovex.client.core.util.currentTimeMillis
import com.calvovex.client.diagnostics.api.DiagnosticsApi
import com.calvovex.client.diagnostics.api.JsonSource
import com.calvovex.client.diagnostics.api.MockDiagnosticsApi
import com.calvovex.client.diagnostics.collect.Collector
import com.calvovex.client.diagnostics.collect.Connectivity
import com.calvovex.client.diagnostics.queue.DiagQueue
import com.calvovex.client.diagnostics.queue.DiagUploader
import com.calvovex.client.feature.update.UpdateGateInfo
import com.calvovex.client.feature.update.toInfo
import com.calvovex.client.platform.PlatformHost
import com.calvovex.client.resources.Res
import com.calvovex.client.resources.api_language
import com.calvovex.client.resources.api_network_down
import com.calvovex.client.resources.api_server_error
import com.calvovex.client.resources.api_site_down
import com.calvovex.client.resources.conn_node_missing
import com.calvovex.client.resources.entry_n
import com.calvovex.client.resources.login_failed
import com.calvovex.client.resources.vpn_denied
import com.calvovex.client.resources.vpn_denied_desktop
import com.calvovex.client.resources.vpn_denied_ios
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** 提供 [AppGraph] 的 CompositionLocal;未提供时报错。 */
val LocalAppGraph = staticCompositionLocalOf<AppGraph> { error("没有 AppGraph") }

/**
 * All four durations are in milliseconds: 30 s, 3 s, 60 s and 5 s.
 */
private const val IP_REUSE_MS = 30_000L

/**
 * How long userNetwork waits for the IP request before giving up.
 */
private const val IP_WAIT_MS = 3_000L

internal const val FRESH_LIST_MS = 60_000L

internal const val SESSION_WAIT_MS = 5_000L

/**
 * The composition root: builds the app's parts from the [host] and the [flavor] and starts the
 * watchers that join them. Declaration order matters: each part reads only parts declared above it.
 */
class AppGraph(val host: PlatformHost, val flavor: AppFlavor, private val collector: Collector) {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the other watchers launched
     * on this scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * This flag decides, at each point below, between the demo parts and the live ones.
     */
    val isMock: Boolean = flavor.demo != null

    val settings = AppSettings(host.preferences("settings"))
    val accountStore = EncryptedAccountStore("${host.dirs.data}/accounts", host.secrets)
    val demo = DemoScenarioStore(host.preferences("demo"))
    val network: Connectivity = AppGraphNetwork(this)

    /** The app config's site links, once one was fetched. */
    @Volatile private var links: AppLinks? = null

    /** The shared [userNetwork] call and when it last succeeded. */
    private val ipLock = Any()
    /**
     * ipJob is the latest IP request. ipAt is when it last succeeded, and it stays 0 while a new
     * request runs or after one fails.
     */
    private var ipJob: Deferred<PublicNetwork>? = null
    @Volatile private var ipAt = 0L

    /**
     * Bases and headers are read through graph-backed objects on each request, and the online
     * check asks `network` each time.
     */
    internal val http = Http(
        AppGraphApiBases(this), AppGraphApiHeaders(this),
        HttpTexts(
            Texts.getString(Res.string.api_network_down), Texts.getString(Res.string.api_server_error),
            Texts.getString(Res.string.api_site_down),
        ),
        online = { network.currentOnline() }, transport = host.http,
    ).apply {
        // Skew reported by the server's clock is stored on the collector; the uploader reads it
        // back through its clockSkewMs lambda.
        onServerClock = { collector.clockSkewMs = it }
        // A token the server no longer takes signs this device out.
        onError = { e -> if (e.unauthorized) scope.launch { SignOutLaunchBlock(this@AppGraph)() } }
    }

    /**
     * Lazy, so a live build never evaluates flavor.demo!!; the demo scenario is read on every call
     * through demo.current.
     */
    val mockApi: MockClientApi by lazy { MockClientApi(MockSource { flavor.demo!!.contract(it) }, { demo.current }) }

    /**
     * valueOf throws IllegalArgumentException if the host kind's name matches no Platform
     * constant.
     */
    private val platform = Platform.valueOf(host.kind.name)

    val rawApi: ClientApi = if (isMock) mockApi else LiveApi(
        HttpClientApi(
            http, platform, host.build.versionCode, installId = { host.device.installId },
            arch = host.build.arch, packageKind = host.build.packageKind,
        ),
        settings,
    )

    /**
     * Runs for each fetched config: it stores the site links used by siteLink, hands the config to
     * checks, and sets the uploader's flush interval.
     */
    val configs = SharedAppConfig(scope, Dispatchers.IO, AppGraphConfigs(this), ConfigsClock) { cfg, _, _ ->
        links = cfg.links
        checks.rememberConfig(cfg)
        uploader.setFlushSec(cfg.telemetry.flushSec)
    }

    /**
     * Everything below uses this config-aware wrapper rather than rawApi.
     */
    val api: ClientApi = SharedConfigApi(rawApi, configs)

    val session = SessionRepository(
        api, host.secrets, "${host.dirs.data}/session.bin", accountStore, { AppGraphSession(this)() }, scope,
        { Texts.getString(Res.string.login_failed) },
    )
    val services = ServicesRepository(api, accountStore) { Texts.getString(Res.string.entry_n, it) }
    val tickets = TicketsRepository(api)
    internal val servicesOnce = SharedOnce(scope) { AppGraphServicesOnce(this)() }
    internal val ticketsOnce = SharedOnce(scope) { AppGraphTicketsOnce(this)() }

    internal val probe = AppGraphNetProbe(this, collector)
    val engine: ConnectionEngine = flavor.engine(this, probe)

    /**
     * Assigned after construction; ConnectionController reads it through a lambda, so a later
     * assignment takes effect.
     */
    var configFeature: ConfigFeature = NoConfigFeature

    val connection = ConnectionController(
        api, engine, services, settings, accountStore, { configFeature }, scope,
        siteDownText = { Texts.getString(Res.string.api_site_down) },
        nodeMissingText = { Texts.getString(Res.string.conn_node_missing) },
        prepareVpn = AppGraphConnection(this),
        vpnDeniedText = {
            Texts.getString(DeviceRes(Res.string.vpn_denied, Res.string.vpn_denied_desktop, Res.string.vpn_denied_ios).pick(host.kind))
        },
    )

    val updates = UpdateCenter(KvSmallStore(host.preferences("updates")), host.build.versionCode, UpdatesClock)

    /** Built on first use: only the update page reads it. */
    val updateFlow: UpdateFlow by lazy {
        if (isMock) {
            UpdateFlow(scope, Dispatchers.IO, AppGraphDemoDownload(DemoUpdate)::invoke, AppGraphDemoVerify(DemoUpdate)::invoke, DemoUpdate.installer)
        } else {
            val u = host.updater
            // Downloads go through the connection's tunnel proxy and send the API headers. The
            // `!!` on storage and installer means a host without them throws on first access of
            // updateFlow.
            val downloader = UpdateDownloader(u.downloadChannels({ connection.ourTunnelProxy() }, { apiHeaders() }), u.storage!!, Dispatchers.IO)
            UpdateFlow(
                scope, Dispatchers.IO, AppGraphUpdaterDownload(downloader)::invoke,
                { f, r -> UpdateVerifier.verify(f, r, u.inspector) }, u.installer!!,
            )
        }
    }

    val mustUpdate = MutableStateFlow<UpdateGateInfo?>(null)
    val updatePageOpen = MutableStateFlow(false)
    val openTarget = MutableStateFlow<NotifyTarget?>(null)

    val screen = ScreenTracker()
    val checks = AppChecks(
        AppGraphCheckSource(this), updates, KvSmallStore(host.preferences("notify")), HostEventPoster(host.notifier),
        screen, ResNotifyTexts, LaNotifyCalendar, ChecksClock, Dispatchers.IO,
    )

    /** True while checks poll on a connection to our service (see [pollWhileConnected]). */
    @Volatile var connectedPolling = false
    val otherVpnAtConnect = MutableStateFlow(false)
    @Volatile var connectedExit: String? = null

    val snackbar = SnackbarHostState()
    val snackbarOffset: MutableState<Dp> = mutableStateOf(0.dp)

    /**
     * Queued diagnostics live in the no-backup directory, and each blob is encrypted under
     * SecretBoxBlobCipher's alias.
     */
    val diagQueue = DiagQueue("${host.dirs.noBackup}/diag", SecretBoxBlobCipher(host.secrets))
    /**
     * The mock's online state and failing uploads follow the live network and the demo scenario;
     * `taken` passes the report numbers already in the list.
     */
    val mockDiag: MockDiagnosticsApi by lazy {
        MockDiagnosticsApi(
            JsonSource { flavor.demo!!.diagnostics(it) }, { network.currentOnline() }, { demo.current.uploadsFail },
            serviceName = { services.cached(it.toString())?.regionLabel },
            taken = { reports.reports.value.mapNotNull { it.reportNo }.toSet() },
        )
    }
    internal val diagApi: DiagnosticsApi = if (isMock) mockDiag else HttpDiagnosticsApi(http)
    /**
     * The uploader is passed as a lambda because it is declared after the repository.
     */
    val reports = ReportsRepository(scope, accountStore, diagQueue, diagApi) { uploader }
    val uploader = DiagUploader(
        scope, diagQueue, diagApi, network.online, { accountStore.account.value }, AppGraphUploaderListener(this),
        sentAt = Time::iso, clockSkewMs = { collector.clockSkewMs },
    )
    /**
     * In demo builds the collector is wrapped by DemoCollector; the recorder and report builder
     * both read through it.
     */
    private val diagCollector: Collector = if (isMock) DemoCollector(collector) { null } else collector
    val recorder = DiagRecorder(
        scope, engine, diagCollector, network, diagQueue, uploader, diagApi, accountStore, session, services, host.device.name,
    )
    val reportBuilder = ReportBuilder(Texts, diagCollector, engine, recorder)

    /** Candidate API bases: the user's override, else those the server gave, else the build's. */
    fun apiBases(): List<String> =
        settings.apiBaseOverride.takeIf { it.isNotBlank() }?.let(::listOf)
            ?: settings.apiBaseUrls
            ?: listOf(host.build.apiBaseOverride.ifBlank { host.build.apiBase })

    /**
     * The language header comes from a localized string resource, so it follows the app's current
     * locale.
     */
    fun apiHeaders(): Map<String, String> = mapOf("Accept-Language" to Texts.getString(Res.string.api_language))

    /**
     * Device facts come from the collector, while otherVpnActive is read from the host at call
     * time.
     */
    suspend fun deviceRegistration(): DeviceRegistration {
        val d = collector.device()
        return DeviceRegistration(
            d.installId, platform, d.manufacturer, d.model, d.osVersion, d.osBuild, d.cpuAbi, d.memoryTotalBytes,
            d.storageFreeBytes, d.appVersion, d.appBuild, d.coreVersion, d.language, d.timezone, d.firstInstalledAt,
            d.clockSkewMs, otherVpnActive = otherVpnNow(), proxyApps = d.proxyApps, name = host.device.name,
        )
    }

    /**
     * wrongVariant is true when the update's variant does not fit the one expected for this
     * platform, architecture and package kind.
     */
    fun updateInfo(u: AppUpdate, forced: Boolean = true): UpdateGateInfo =
        u.toInfo(fromConfig = forced).copy(
            wrongVariant = !UpdateVariants.fits(u.variant, UpdateVariants.expected(platform, host.build.arch, host.build.packageKind)),
        )

    /**
     * Marks updates as seen, then opens the page by setting updatePageOpen.
     */
    fun openUpdatePage(p: AppUpdate? = null) {
        updates.markSeen()
        updatePageOpen.value = true
    }

    /**
     * A null or unknown link decodes to whatever NotifyLinks.decode returns, and observers of
     * openTarget act on it.
     */
    fun openFromNotification(link: String?) {
        openTarget.value = NotifyLinks.decode(link)
    }

    /** One check pass, then the background cadence from the latest sync settings. */
    suspend fun runChecks(trigger: CheckTrigger): Boolean =
        checks.runChecks(trigger).also { host.background?.schedule(CheckCadence.backgroundEverySec(checks.sync)) }

    /**
     * Marks the screen foreground and records the app open before a foreground check pass is
     * launched.
     */
    fun onForeground() {
        screen.setForeground(true)
        updates.onAppOpen()
        scope.launch { runChecks(CheckTrigger.Foreground) }
    }

    fun notifySettingsChanged(cfg: NotificationSettings) {
        checks.rememberSwitches(NotifySwitches(cfg.expiryReminder, cfg.trafficLow, cfg.ticketReply))
    }

    /**
     * Known keys read the fetched config's links. An unknown key, no config yet or a null link
     * falls back to SiteLinks.of.
     */
    fun siteLink(path: String): String = links?.let {
        when (path) {
            "website" -> it.website
            "help" -> it.help
            "privacy" -> it.privacy
            "terms" -> it.terms
            else -> null
        }
    } ?: SiteLinks.of(path)

    /** The user's public network: one call shared by concurrent callers, reused for 30 s, awaited ≤ 3 s. */
    suspend fun userNetwork(): PublicNetwork {
        // The last request is reused while it runs, or when it succeeded within 30 s. For example,
        // a success at 10,000 ms is reused at 35,000 (25,000 < 30,000) but replaced at 41,000.
        // Resetting ipAt to 0 before a new request means a request that fails leaves ipAt at 0, so
        // the next call starts over.
        val job = synchronized(ipLock) {
            ipJob?.takeIf { it.isActive || (ipAt > 0L && currentTimeMillis() - ipAt < IP_REUSE_MS) }
                ?: run {
                    ipAt = 0L
                    scope.async {
                        val ip = api.ip()
                        PublicNetwork(ip.ip, ip.isp, ip.region, ip.city, ip.countryCode, ip.asn).also { ipAt = currentTimeMillis() }
                    }.also { ipJob = it }
                }
        }
        // On timeout, error("ip") throws IllegalStateException, but the request keeps running on
        // the scope and a later caller can still reuse it; if the request itself failed, await
        // rethrows its exception.
        return withTimeoutOrNull(IP_WAIT_MS) { job.await() } ?: error("ip")
    }

    /**
     * Uses only the first candidate base; trimming trailing slashes leaves exactly one '/' before
     * "ip".
     */
    fun exitIpUrl(): String = apiBases().first().trimEnd('/') + "/ip"

    fun otherVpnNow(): Boolean = host.network.otherVpnActive()

    /** One config fetch, so that the server's clock is read; failures are dropped. */
    suspend fun syncClock() {
        // Any config fetch passes the server's clock to onServerClock through Http, which is the
        // point here.
        runCatching { configs.get() }
    }

    init {
        // The tunnel is attached to Http only after the engine it wraps exists.
        http.tunnel = flavor.tunnel(engine)
        scope.launch { SessionWatcher(this@AppGraph).run(scope) }
        scope.launch { ChecksLaunchBlock(this@AppGraph)() }
        scope.launch { ForcedUpdateLaunchBlock(this@AppGraph)(scope) }
        scope.launch { host.lifecycle.foreground.collect(ForegroundCollector(this@AppGraph)) }
        scope.launch { pollWhileConnected() }
        scope.launch { watchConnectedExit() }
        scope.launch { EngineWatcher(this@AppGraph).run() }
        // Background runs get a check block when the host supports background work; the other
        // watchers above run on the app scope.
        host.background?.attach { BackgroundChecksBlock(this)() }
        // The demo state and demo trigger watchers are started only in demo builds.
        if (isMock) {
            scope.launch { DemoStateLaunchBlock(this@AppGraph)(scope) }
            scope.launch { TriggersLaunchBlock(this@AppGraph)(scope) }
        }
    }
}
