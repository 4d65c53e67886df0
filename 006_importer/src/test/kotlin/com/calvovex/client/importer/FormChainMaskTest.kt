/*
 * Checks the manual node form, the chain validator and the masker through their outputs.
 * ManualForm.layout picks fields by protocol, security and transport. validate reports field
 * errors, and build refuses to build while any remain. fromNode and build must round-trip a node.
 * ChainValidator must list every fault of a chain, and Masker must keep secrets out of summaries
 * and shared text.
 */
package com.calvovex.client.importer

import com.calvovex.client.importer.chain.ChainHop
import com.calvovex.client.importer.chain.ChainIssue
import com.calvovex.client.importer.chain.ChainValidator
import com.calvovex.client.importer.form.FieldError
import com.calvovex.client.importer.form.FormField.*
import com.calvovex.client.importer.form.FormLayout
import com.calvovex.client.importer.form.ManualForm
import com.calvovex.client.importer.form.Security
import com.calvovex.client.importer.mask.Masker
import com.calvovex.client.importer.model.Protocol
import com.calvovex.client.importer.model.UdpSupport
import com.calvovex.client.importer.model.VlessConfig
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class FormChainMaskTest {
    @Test
    fun manualFormLayoutFollowsProtocolSecurityAndTransport() {
        // Reality adds public key, short ID and fingerprint to the main list. A ws transport puts
        // path and host after flow and transport in the second list.
        assertEquals(
            FormLayout(listOf(NAME, SERVER, PORT, UUID, SECURITY, SNI, PUBLIC_KEY, SHORT_ID, FINGERPRINT), listOf(FLOW, TRANSPORT, PATH, HOST)),
            ManualForm.layout(Protocol.VLESS, Security.REALITY, "ws"),
        )
        // SOCKS given without security or transport has no such fields and an empty second list.
        assertEquals(FormLayout(listOf(NAME, SERVER, PORT, USERNAME, PASSWORD), emptyList()), ManualForm.layout(Protocol.SOCKS))
    }

    @Test
    fun manualFormReportsBadAndEmptyFieldsAndBuildsNothingThen() {
        val v = mapOf(SERVER to " ", PORT to "99999", UUID to "x", SECURITY to "reality", SNI to "www.example.org", PUBLIC_KEY to "abc")
        // Errors come in field order, one per bad field. SNI passes, and the 3-character public
        // key is refused for not being 43.
        assertEquals(
            listOf(
                FieldError(SERVER, "请填地址"), FieldError(PORT, "端口要在 1–65535 之间"),
                FieldError(UUID, "UUID 格式不对，应该像 6b1f0e3a-52c4-4d1e-9a7b-0c8d9e2f1a34"), FieldError(PUBLIC_KEY, "公钥应该是 43 位，现在只有 3 位"),
            ),
            ManualForm.validate(Protocol.VLESS, v),
        )
        // build gives null while validate reports anything.
        assertNull(ManualForm.build(Protocol.VLESS, v))
        // A 2022 method needs a Base64 key of its own size: 16 bytes for aes-128.
        val ss = mapOf(SERVER to "1.2.3.5", PORT to "8389", METHOD to "2022-blake3-aes-128-gcm", PASSWORD to Samples.KEY1)
        // Samples.KEY1 is refused as a 2022 aes-128 password, and only PASSWORD is named.
        assertEquals(listOf(PASSWORD), ManualForm.validate(Protocol.SHADOWSOCKS, ss).map { it.field })
        assertEquals(emptyList(), ManualForm.validate(Protocol.SHADOWSOCKS, ss + (PASSWORD to "AAECAwQFBgcICQoLDA0ODw==")))
    }

    @Test
    fun manualFormBuildsANodeAndEditsItBack() {
        val v = mapOf(NAME to "东京 01", SERVER to "jp.example.com", PORT to "443", UUID to Samples.UUID, FLOW to "xtls-rprx-vision",
            SECURITY to "reality", SNI to "www.example.org", PUBLIC_KEY to Samples.PBK, SHORT_ID to "6BA85179")
        assertEquals(Samples.vlessReality, ManualForm.build(Protocol.VLESS, v))
        // fromNode turns a node back into form values, and build must rebuild an equal node from
        // them.
        for (node in listOf(Samples.vlessReality, Samples.ssUnknownUdp)) {
            assertEquals(node, ManualForm.build(node.protocol, ManualForm.fromNode(node)))
        }
    }

    @Test
    fun chainValidatorPassesAGoodChainAndNamesEveryFaultOfABadOne() {
        val good = ChainValidator.validate(listOf(ChainHop.of("s", Samples.ssUnknownUdp), ChainHop.of("h", Samples.hy2)))
        assertTrue(good.canSave)
        // The first hop's UDP support is unknown and a Hysteria2 hop follows, so index 0 needs a
        // UDP test while the chain can still be saved.
        assertEquals(listOf(0), good.needsUdpTest)

        val cv = ChainHop("c", "CV", null, "CalvoVex", "cv.example.com", UdpSupport.UNKNOWN, isCalvoVex = true, whitelistEnabled = true)
        val http = ChainHop.of("a", Samples.httpPlain)
        val bad = ChainValidator.validate(listOf(http, ChainHop.of("h", Samples.hy2), cv, http))
        assertFalse(bad.canSave)
        // Four hops are too many. The HTTP hop appears at 0 and 3, and HTTP at 0 cannot carry the
        // UDP that Hysteria2 at 1 needs. The whitelisted hop at 2 reports the address of the hop
        // before it, and the HTTP exit has no UDP.
        assertEquals(
            listOf(
                ChainIssue.TooMany(4), ChainIssue.Duplicate("HTTP", 0, 3),
                ChainIssue.UdpBlocked(0, "HTTP", "HTTP", 1, "HY2", "Hysteria2"),
                ChainIssue.Whitelist(2, "CV", "HY2", "203.0.113.9"), ChainIssue.ExitNoUdp("HTTP", "HTTP"),
            ),
            bad.issues,
        )
        // Traced: 40 stays 40, 90 − 40 = 50, a null stays null, and 150 after a null has no base,
        // so it also gives null.
        assertEquals(listOf(40, 50, null, null), ChainValidator.increments(listOf(40, 90, null, 150)))
    }

    @Test
    fun maskerHidesSecretsAndMasksTheAddress() {
        val node = Samples.vlessReality.copy(config = (Samples.vlessReality.config as VlessConfig).copy(server = "a.b.example.com"))
        // The summary masks the middle labels of the address, turning "a.b.example.com" into
        // "a.***.com", and notes that the UUID is hidden.
        assertEquals("vless · a.***.com · UUID已遮住", Masker.summary(node, secretNote = true, maskAddress = true))
        val text = Masker.text(node, "Lumen")
        assertEquals(
            "节点：vless · a.b.example.com:443 · Reality\nUUID：已遮住\n公钥：已遮住\nShort ID：已遮住\n订阅：「Lumen」的订阅地址已遮住",
            text,
        )
        // The shared text keeps the full address but contains neither the UUID nor the public key.
        assertFalse(Samples.UUID in text || Samples.PBK in text)
    }
}
