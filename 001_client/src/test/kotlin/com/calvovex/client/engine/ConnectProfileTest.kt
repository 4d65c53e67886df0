/*
 * Checks ConnectProfile.parse on a profile wrapped in a data object. Unknown keys are skipped,
 * missing sections take defaults, and toJson parses back to an equal value.
 */
package com.calvovex.client.engine

import com.calvovex.client.engine.profile.ConnectProfile
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class ConnectProfileTest {
    @Test
    fun aProfileIsReadFromItsDataWrapperWithDefaultsForWhatIsMissing() {
        val p = ConnectProfile.parse(
            """{"data":{"service_id":42,"config_version":5,"unknown":1,
              "transports":[{"id":"t1","network":"udp","outbound":{"type":"hysteria2","server_port":8443}}],
              "entries":[{"id":"hk","ipv4":["10.0.0.1"],"transport_ids":["t1"]}],
              "expected_exit":{"ipv4":["10.9.9.9"],"on_mismatch":"warn"}}}""",
        )
        assertEquals(42L, p.serviceId)
        assertEquals("hk", p.entries.single().name)
        // Port and type come from the transport's outbound object.
        assertEquals(8443, p.transports.single().serverPort)
        assertEquals("hysteria2", p.transports.single().type)
        assertEquals(listOf("10.9.9.9"), p.expectedExit.all)
        // No selection block was given, so the 4_000 ms default applies.
        assertEquals(4_000L, p.selection.attemptTimeoutMs)
        assertEquals(true, p.access.connectable)
        assertEquals(p, ConnectProfile.parse(p.toJson()))
        // Without the data wrapper, parsing fails with IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { ConnectProfile.parse("""{"service_id":1,"transports":[],"entries":[]}""") }
    }
}
