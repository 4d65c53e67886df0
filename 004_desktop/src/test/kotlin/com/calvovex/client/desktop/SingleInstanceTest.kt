/*
 * Checks that a second acquire on the same directory fails and that its open-link message reaches
 * the first holder's callback.
 */
package com.calvovex.client.desktop

import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.test.fail

class SingleInstanceTest {
    @Test
    fun aSecondLaunchHandsItsMessageToTheFirst() {
        val dir = Files.createTempDirectory("single").toFile()
        val got = LinkedBlockingQueue<String>()
        assertTrue(SingleInstance.acquire(dir) { got.put(it) })
        val message = OpenLink.message(OpenLink.Request("calvovex://notify/notices"))
        assertFalse(SingleInstance.acquire(dir, message) { fail("the second launch got a message") })
        // poll waits up to ten seconds for the message. A null result means it never arrived and
        // fails the equality.
        assertEquals(message, got.poll(10, TimeUnit.SECONDS))
    }
}
