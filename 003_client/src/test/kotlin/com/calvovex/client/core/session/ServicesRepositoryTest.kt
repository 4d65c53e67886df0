/*
 * Checks that ServicesRepository falls back to the last list it saw when the server stops
 * answering. It does so both in memory and, through EncryptedAccountStore, in a new instance. The
 * store is scoped to account 1002, the plain account's id.
 */
package com.calvovex.client.core.session

import com.calvovex.client.ApiStub
import com.calvovex.client.MemorySecretBox
import com.calvovex.client.core.api.contract.LoginRequest
import com.calvovex.client.core.storage.EncryptedAccountStore
import com.calvovex.client.testDevice
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ServicesRepositoryTest {
    @Test
    fun keepsTheLastListWhenTheServerIsDown() = runBlocking {
        val dir = Files.createTempDirectory("services").toFile()
        val store = EncryptedAccountStore(dir.path, MemorySecretBox()).apply { setAccount("1002") }
        ApiStub().use { stub ->
            val api = stub.api()
            api.setToken(api.login(LoginRequest("plain@example.test", "plain-pass-1", testDevice)).token)
            val live = ServicesRepository(api, store)
            assertEquals(listOf("42803"), live.refresh()?.map { it.id })
            stub.close() // the server goes down

            // refresh returns null on failure but leaves services holding the previous list.
            assertNull(live.refresh())
            assertEquals(listOf("42803"), live.services.value?.map { it.id })
            // After a relaunch the list comes from the saved copy, marked as such.
            val relaunched = ServicesRepository(api, store)
            assertNull(relaunched.refresh())
            assertEquals(listOf("42803"), relaunched.services.value?.map { it.id })
            // usedSaved is true because this instance never got a live answer, only the copy the
            // first instance stored.
            assertTrue(relaunched.usedSaved("42803"))
        }
        // deleteRecursively returns false if any file could not be removed, which fails the test.
        assertTrue(dir.deleteRecursively())
    }
}
