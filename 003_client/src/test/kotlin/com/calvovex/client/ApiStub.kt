/*
 * Test helpers. ApiStub starts a local Python API server for one test and points the app's own
 * HTTP client at it. testDevice is a fixed Linux device registration. MemorySecretBox keeps
 * AES-GCM keys per alias in memory.
 */
package com.calvovex.client

import com.calvovex.client.core.api.contract.DeviceRegistration
import com.calvovex.client.core.api.contract.Platform
import com.calvovex.client.core.api.http.Http
import com.calvovex.client.core.api.http.HttpClientApi
import com.calvovex.client.core.api.http.HttpTexts
import com.calvovex.client.platform.SecretBox
import com.calvovex.client.platform.UrlConnectionTransport
import java.io.File
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/** Runs stubs/api-server on a free loopback port, as .ci/run would, for one test. */
class ApiStub(data: String = "stubs/api-server.json") : AutoCloseable {
    private val proc: Process
    val base: String

    init {
        // The calvovex.repo property wins. Otherwise the code walks up from the working directory
        // to the first folder that holds stubs/api-server, and first throws if there is none.
        val root = System.getProperty("calvovex.repo")?.let(::File)
            ?: generateSequence(File("").absoluteFile) { it.parentFile }.first { File(it, "stubs/api-server").isFile }
        // Port 0 lets the system pick a free port, and stderr is discarded. The first stdout line
        // is read in a blocking way and must contain "listening on " followed by the base address.
        proc = ProcessBuilder("python3", "stubs/api-server", "--port", "0", "--data", data)
            .directory(root).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val line = proc.inputStream.bufferedReader().readLine() ?: error("api-server did not start")
        base = line.substringAfter("listening on ").trim()
    }

    /** The app's own HTTP stack, pointed at this stand-in. */
    fun api(): HttpClientApi = HttpClientApi(
        Http({ listOf(base) }, { mapOf("Accept-Language" to "zh-CN") }, HttpTexts("offline", "server error"),
            transport = UrlConnectionTransport()),
        Platform.Linux, 100,
    )

    /**
     * Waiting after destroy means the server has exited before the next test starts another.
     */
    override fun close() {
        proc.destroy()
        proc.waitFor()
    }
}

val testDevice = DeviceRegistration(
    installId = "test-install-1", platform = Platform.Linux, manufacturer = "Test", model = "PC",
    osVersion = "6.1", appVersion = "1.0.0", appBuild = 100, language = "zh-CN", timezone = "UTC", name = "Test PC",
)

/** AES-GCM keys per alias, kept in memory like an OS keystore shared by every instance. */
class MemorySecretBox : SecretBox {
    private val keys = mutableMapOf<String, SecretKey>()
    // Each alias gets a 128-bit key on first use, and the same key is returned until deleteKey
    // removes it.
    private fun key(alias: String) = keys.getOrPut(alias) { KeyGenerator.getInstance("AES").apply { init(128) }.generateKey() }

    override fun encrypt(alias: String, plain: ByteArray): ByteArray {
        val c = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.ENCRYPT_MODE, key(alias)) }
        // The output is the IV followed by the ciphertext and tag. decrypt splits off the first 12
        // bytes as the IV, which matches the default GCM IV length of the standard Java provider.
        return c.iv + c.doFinal(plain)
    }

    override fun decrypt(alias: String, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/GCM/NoPadding")
            .apply { init(Cipher.DECRYPT_MODE, key(alias), GCMParameterSpec(128, data, 0, 12)) }
            .doFinal(data, 12, data.size - 12)

    // After deletion, the next use of the alias makes a new key, so data encrypted before fails to
    // decrypt.
    override fun deleteKey(alias: String) { keys.remove(alias) }
}
