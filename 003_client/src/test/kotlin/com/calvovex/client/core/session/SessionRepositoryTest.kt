/*
 * Runs a SessionRepository through sign-in, restore in a second instance, and sign-out against the
 * stub server. repo builds every instance over the same temp dir, MemorySecretBox and scope.
 * Instances therefore share the session file and the account store, the way successive launches
 * would. settled waits until the state leaves Loading, because a new repository starts there
 * before it has read any saved session.
 */
package com.calvovex.client.core.session

import com.calvovex.client.ApiStub
import com.calvovex.client.MemorySecretBox
import com.calvovex.client.core.storage.EncryptedAccountStore
import com.calvovex.client.testDevice
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class SessionRepositoryTest {
    private val dir = Files.createTempDirectory("session").toFile()
    private val box = MemorySecretBox()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun repo(stub: ApiStub) = SessionRepository(
        stub.api(), box, File(dir, "session.bin").path, EncryptedAccountStore(File(dir, "accounts").path, box),
        device = { testDevice }, scope = scope, loginFailedText = { "login failed" },
    )

    /**
     * Gives up after ten seconds instead of hanging if the state never leaves Loading.
     */
    private suspend fun SessionRepository.settled() = withTimeout(10_000) { state.first { it != SessionState.Loading } }

    @Test
    fun signsInRestoresFromTheEncryptedFileAndSignsOut() = runBlocking {
        ApiStub().use { stub ->
            val first = repo(stub)
            assertEquals(SessionState.SignedOut, first.settled())
            // The email is passed with spaces around it, and the profile read back has it trimmed.
            assertEquals(LoginStep.Done, first.login(" plain@example.test ", "plain-pass-1"))
            assertEquals("plain@example.test", first.me?.email)
            // Reading as ISO-8859-1 maps each byte to one char, so contains searches the raw
            // bytes; the email must not appear there in plain text.
            assertFalse(File(dir, "session.bin").readText(Charsets.ISO_8859_1).contains("plain@example.test"))

            // A new instance (a relaunch) reads the saved session; its token still works on the server.
            val second = repo(stub)
            assertEquals("1002", assertIs<SessionState.SignedIn>(second.settled()).me.id)
            // refreshMe asks the server using the restored token; the state staying SignedIn shows
            // the server accepted that token.
            second.refreshMe()
            assertIs<SessionState.SignedIn>(second.state.value)

            second.logout(wipeImported = false)
            assertEquals(SessionState.SignedOut, second.state.value)
            // logout removes the session file, so the third instance below has nothing to restore
            // and settles to SignedOut.
            assertFalse(File(dir, "session.bin").exists())
            assertEquals(SessionState.SignedOut, repo(stub).settled())
        }
        // Cancelling stops any work still running in the shared scope before the directory is
        // removed.
        scope.cancel()
        assertTrue(dir.deleteRecursively())
    }
}
