/*
 * Exercises the demo build's mock API and mock diagnostics against the bundled demo files. Each
 * test gets a fresh temp directory and an IO scope, and cleanUp removes both afterwards.
 * SessionRepository stores its data through an identity SecretBox, so no key store is involved.
 * The demo scenario is a mutable field that the mock API reads on every call, so a test can change
 * it before signing in.
 */
package com.calvovex.client.demo

import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.MockClientApi
import com.calvovex.client.core.api.MockSource
import com.calvovex.client.core.api.contract.DeviceRegistration
import com.calvovex.client.core.api.contract.Platform
import com.calvovex.client.core.api.contract.TicketCreateForm
import com.calvovex.client.core.api.contract.TicketProblem
import com.calvovex.client.core.demo.DemoScenario
import com.calvovex.client.core.model.ProductType
import com.calvovex.client.core.session.LoginStep
import com.calvovex.client.core.session.ServicesRepository
import com.calvovex.client.core.session.SessionRepository
import com.calvovex.client.core.session.SessionState
import com.calvovex.client.core.session.TicketsRepository
import com.calvovex.client.core.storage.EncryptedAccountStore
import com.calvovex.client.demo.resources.Res
import com.calvovex.client.diagnostics.api.DiagHttpException
import com.calvovex.client.diagnostics.api.JsonSource
import com.calvovex.client.diagnostics.api.MockDiagnosticsApi
import com.calvovex.client.diagnostics.model.ReportUpload
import com.calvovex.client.diagnostics.model.Screenshot
import com.calvovex.client.diagnostics.model.diagJson
import com.calvovex.client.platform.SecretBox
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The demo build's API and diagnostics, built as the demo graph builds them, over the demo files.
 * DemoKit reads the same files through Res, as [file] does here.
 */
class DemoBuildTest {
    /**
     * Reads a bundled resource synchronously and decodes it as UTF-8 text.
     */
    private fun file(path: String) = runBlocking { Res.readBytes(path).decodeToString() }

    /**
     * Declared `var` and read through a lambda, so a test that reassigns it before calling
     * session() changes what the mock API answers.
     */
    private var scenario = DemoScenario()
    /**
     * Contract fixtures are looked up under files/contract/ by the name the mock asks for.
     */
    private val api = MockClientApi(MockSource { file("files/contract/$it") }, { scenario })
    /**
     * Session and account files are written here; cleanUp deletes the directory after each test.
     */
    private val dir = Files.createTempDirectory("demo").toFile()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Encrypt and decrypt return their input unchanged, and deleteKey does nothing, so the stores
     * persist plain bytes.
     */
    private object PlainBox : SecretBox {
        override fun encrypt(alias: String, plain: ByteArray) = plain
        override fun decrypt(alias: String, data: ByteArray) = data
        override fun deleteKey(alias: String) {}
    }

    /**
     * Returns only after the state leaves Loading, so each test starts from a settled session.
     */
    private suspend fun session() = SessionRepository(
        api, PlainBox, File(dir, "session.bin").path, EncryptedAccountStore(File(dir, "accounts").path, PlainBox),
        device = { DeviceRegistration("i1", Platform.Linux, "Lenovo", "X1", "12", appVersion = "1.0.0", appBuild = 1,
            language = "zh-CN", timezone = "Asia/Shanghai", name = "我的电脑") },
        scope = scope, loginFailedText = { "登录失败" },
    ).also { s -> s.state.first { it != SessionState.Loading } }

    /**
     * The scope is cancelled before the directory is deleted, so no coroutine launched on it is
     * still meant to run while the files go.
     */
    @AfterTest
    fun cleanUp() {
        scope.cancel()
        dir.deleteRecursively()
    }

    @Test
    fun signingInAsTheDemoAccountListsItsServices() = runBlocking {
        val s = session()
        // The mock accepts this demo account with the password given here and completes login in
        // one step.
        assertEquals(LoginStep.Done, s.login("demo@site.example", "任意密码"))
        assertEquals("demo@site.example", s.me?.email)
        val services = ServicesRepository(api).refresh()!!
        // Services come back in this order, with their ids and product types.
        assertEquals(listOf("42816" to ProductType.Proxy, "42803" to ProductType.Tunnel), services.map { it.id to it.type })
    }

    @Test
    fun theTwoFactorScenarioAsksForTheCode() = runBlocking<Unit> {
        // Set before session() is built, so the login below already sees the two-factor scenario.
        scenario = DemoScenario(twoFactor = true)
        val s = session()
        val step = assertIs<LoginStep.TwoFactor>(s.login("demo@site.example", "任意密码"))
        // A wrong code raises ApiException with the mock's message. The same challenge then still
        // accepts the right code, and the session ends up SignedIn.
        assertEquals("验证码不对", assertFailsWith<ApiException> { s.twoFactor(step.challenge, "12", null) }.message)
        assertEquals(LoginStep.Done, s.twoFactor(step.challenge, "246810", null))
        assertIs<SessionState.SignedIn>(s.state.value)
    }

    @Test
    fun aCreatedTicketShowsInTheList() = runBlocking {
        val form = TicketCreateForm(42816, TicketProblem.Slow, "晚上很慢", "九点以后打不开网页")
        // A retry with the same key is the same ticket.
        repeat(2) { api.createTicket(form, "key-1") }
        val tickets = TicketsRepository(api).also { it.refresh() }
        assertEquals(listOf("晚上很慢", "如何更换出口"), tickets.tickets.value!!.map { it.subject })
        assertEquals(2, tickets.counts.value!!.open)
    }

    @Test
    fun aReportAnsweredByThe413FixtureIsRefusedWithItsMessage() = runBlocking {
        // Diagnostics fixtures are read from files/mock/diagnostics/, and simulateLatency is off,
        // so the call returns without added delay.
        val diag = MockDiagnosticsApi(JsonSource { file("files/mock/diagnostics/$it") }, simulateLatency = false)
        val report = diagJson.decodeFromString(ReportUpload.serializer(), REPORT)
        // Nine screenshots, one more than the eight the expected message allows. The resulting 413
        // carries code NM-1013 and that message.
        val shots = List(9) { Screenshot("s$it.png", "image/png", ByteArray(8)) }
        val e = assertFailsWith<DiagHttpException> { diag.uploadReport(42816, report, shots) }
        assertEquals(413 to "NM-1013", e.status to e.code)
        assertEquals("诊断报告太大，无法上传（最多 1 MB，截图最多 8 张）", e.message)
    }

    private companion object {
        /**
         * A minimal report body that diagJson decodes into ReportUpload, with empty steps and
         * attempts.
         */
        const val REPORT = """{"client_report_id":"c1","trigger":"manual","created_at":"2026-12-16T10:00:00+08:00",
            "device":{"install_id":"i1","manufacturer":"Lenovo","model":"X1","os_version":"12","app_version":"1.0.0",
            "app_build":1,"language":"zh-CN","timezone":"Asia/Shanghai"},"network":{"id":"n1","type":"wifi"},
            "steps":[],"attempts":[],"summary":"连不上"}"""
    }
}
