package com.calvovex.client.importer.text

import java.nio.charset.CharacterCodingException

/**
 * Byte/encoding utilities used by the importers: Base64 (standard and URL-safe),
 * strict UTF-8 decoding and percent-encoding.
 */
object TextCodec {
    // ------------------------------------------------------------------
    // Base64 (standard + URL-safe).
    // ------------------------------------------------------------------

    /** Base64-encodes the UTF-8 bytes of [s], with URL-safe alphabet and padding options. */
    fun encodeBase64(s: String, urlSafe: Boolean = false, padding: Boolean = true): String =
        Base64Codec.encode(s.encodeToByteArray(), urlSafe, padding)

    private const val B64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

    /**
     * The table also admits '-', '_' and '=', so URL-safe and padded tokens pass the check.
     */
    private val base64Chars: BooleanArray = BooleanArray(128).also { arr ->
        for (c in B64) arr[c.code] = true
        for (c in "-_=") arr[c.code] = true
    }

    /**
     * A token must consist only of base64 characters and the whitespace characters space,
     * tab, CR and LF, with **at least 4 base64 characters**, to be eligible for decode.
     * Alphabet: `A–Za–z0–9+/=` plus URL-safe `-`/`_`.
     */
    fun looksLikeBase64(s: String): Boolean {
        var count = 0
        for (c in s) {
            // Skip space, \t, \n and \r — subscription files are wrapped.
            when (c) {
                ' ', '\t', '\n', '\r' -> continue
            }
            // The code < 128 test keeps the lookup inside the table; any other character rejects
            // the whole token.
            if (c.code < 128 && base64Chars[c.code]) count++ else return false
        }
        // Padding counts too, so "ab==" passes with exactly 4.
        return count >= 4
    }

    /**
     * Decode Base64 `String` to `ByteArray`. Drops space, tab, CR and LF, handles URL-safe
     * (`-` → `+`, `_` → `/`), strips trailing `=` and re-pads the length to a multiple of 4.
     * Returns null for empty input or an invalid length modulo, otherwise the decoder's result.
     */
    fun decodeBase64(s: String): ByteArray? {
        // Map URL-safe `-`→`+`, `_`→`/`, drop whitespace, strip ONLY trailing padding, then
        // RE-PAD to a multiple of 4 — a no-padding-but-aligned input must still be valid.
        val buf = StringBuilder(s.length + 3)
        for (c in s) {
            when (c) {
                ' ', '\t', '\n', '\r' -> continue
                '-' -> buf.append('+')
                '_' -> buf.append('/')
                else -> buf.append(c)
            }
        }
        // Only trailing '=' is stripped; an '=' inside the text still reaches the decoder.
        var t = buf.toString().trimEnd('=')
        if (t.isEmpty()) return null
        // For example, "YWI" (length 3) becomes "YWI=" and "YQ" becomes "YQ==".
        when (t.length % 4) {
            1 -> return null // a single trailing char cannot encode a byte
            2 -> t += "=="
            3 -> t += "="
        }
        return Base64Codec.decode(t)
    }

    /**
     * Decode base64-wrapped subscription text to UTF-8, or null if the body is not valid
     * base64 or is not valid UTF-8.
     */
    fun decodeBase64Text(s: String): String? {
        val bytes = decodeBase64(s) ?: return null
        return strictUtf8(bytes)
    }

    /** Strict UTF-8 decode: null on malformed bytes. */
    fun strictUtf8(bytes: ByteArray): String? = try {
        // Validating decode; no BOM is stripped.
        bytes.decodeToString(throwOnInvalidSequence = true)
    } catch (e: CharacterCodingException) {
        // Invalid UTF-8: signal "not decodable".
        null
    }

    // ------------------------------------------------------------------
    // Percent-encoding (URL query/userinfo) — RFC 3986 unreserved set kept,
    // rest `%XX` on UTF-8 octets.
    // ------------------------------------------------------------------

    /**
     * Percent decode a string. Decodes `%XX` hex sequences; if [plusAsSpace] is true also maps
     * `+` to a space (for query-string decoding). Decodes on UTF-8 BYTE boundaries so multi-byte
     * UTF-8 sequences (e.g. `%D0%9F` = Cyrillic П) are correctly reassembled. Malformed escapes
     * and raw characters are passed through as their UTF-8 bytes. Returns the input as-is when it
     * contains no `%` and, if [plusAsSpace] is set, no `+`.
     */
    fun percentDecode(s: String, plusAsSpace: Boolean = false): String {
        // This fast path returns the same string instance untouched.
        if (!s.contains('%') && !(plusAsSpace && s.contains('+'))) return s
        val out = ByteSink(s.length)
        var i = 0
        while (i < s.length) {
            val c = s[i]
            // Both hex digits must exist, so a "%4" at the end is copied through raw.
            if (c == '%' && i + 2 < s.length) {
                val hi = hex(s[i + 1])
                val lo = hex(s[i + 2])
                if (hi >= 0 && lo >= 0) {
                    // For example, "%D0" writes byte 208; bytes join into UTF-8 only at the final
                    // decode.
                    out.write(hi * 16 + lo)
                    i += 3
                    continue
                }
            }
            if (c == '+' && plusAsSpace) {
                out.write(' '.code)
                i++
            } else {
                // Raw char: a high surrogate is encoded together with the following char so a
                // surrogate pair (> U+FFFF) becomes one codepoint.
                if (c.isHighSurrogate() && i + 1 < s.length) {
                    val codepoint = s.substring(i, i + 2)
                    out.write(codepoint.encodeToByteArray())
                    i += 2
                } else {
                    out.write(c.toString().encodeToByteArray())
                    i++
                }
            }
        }
        // This decode is not strict: invalid byte sequences from stray escapes become replacement
        // characters instead of failing.
        return out.toByteArray().decodeToString()
    }

    private fun hex(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> -1
    }

    private const val UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~"

    /** Percent-encode a string into URL-safe ASCII (UTF-8 octets not in [UNRESERVED] or [keep]). */
    fun percentEncode(s: String, keep: String = ""): String {
        val sb = StringBuilder(s.length * 2)
        for (b in s.encodeToByteArray()) {
            val ch = (b.toInt() and 0xFF).toChar()
            // b >= 0 limits the pass-through to ASCII bytes, so multi-byte UTF-8 is always
            // escaped, even if [keep] lists it. For example, "é" gives "%C3%A9".
            if (b >= 0 && (UNRESERVED.indexOf(ch) >= 0 || keep.indexOf(ch) >= 0)) {
                sb.append(ch)
            } else {
                sb.append('%')
                // A negative byte sign-extends, but masking keeps the right nibble: -61 (0xC3)
                // gives 'C'.
                sb.append("0123456789ABCDEF"[(b.toInt() shr 4) and 0xF])
                sb.append("0123456789ABCDEF"[b.toInt() and 0xF])
            }
        }
        return sb.toString()
    }
}
