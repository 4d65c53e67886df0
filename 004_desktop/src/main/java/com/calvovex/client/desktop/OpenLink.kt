package com.calvovex.client.desktop

import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/** Открытие приложения по ссылке `calvovex://open[?link=<url-encoded ссылка ноды>]`.
 *  Разбирает аргументы запуска (argv) и сообщения от второго экземпляра (single-instance).
 *  Без AWT.
 */
object OpenLink {
    /** Флаг, за которым идёт URI в argv: приложение запущено по ссылке. */
    const val ARG = "--open-link"

    private const val SCHEME = "calvovex"
    private const val HOST = "open"
    // разумный предел длины URI.
    private const val MAX_URI = 2048

    data class Request(val link: String?)

    /** Строит URI `calvovex://open?link=<urlencoded link>`. */
    fun uri(link: String?): String {
        val q = if (link.isNullOrEmpty()) "" else "?link=" + URLEncoder.encode(link, StandardCharsets.UTF_8)
        return "$SCHEME://$HOST$q"
    }

    /** Парсит URI запуска. Возвращает null для чужого/невалидного ввода вместо исключения. */
    fun parse(uri: String): Request? {
        if (uri.length > MAX_URI) return null
        val u = runCatching { URI(uri.trim()) }.getOrNull() ?: return null
        if (!u.scheme.equals(SCHEME, true)) return null
        // host является action'ом; реальная ссылка ноды приезжает в query.
        if (!u.host.equals(HOST, true)) return null
        // путь — пустой или '/': action живёт в host, не в path.
        if (!u.rawPath.isNullOrEmpty() && u.rawPath != "/") return null
        // вытаскиваем link= и URL-декодируем; ошибка декодирования — null.
        val raw = u.rawQuery?.split('&')?.firstOrNull { it.startsWith("link=") }?.substringAfter('=')
        // The return inside let exits parse itself, so a malformed escape rejects the whole URI
        // instead of yielding a null link.
        val link = raw?.let { runCatching { URLDecoder.decode(it, StandardCharsets.UTF_8) }.getOrNull() ?: return null }
        // A "link=" with nothing after it counts the same as no link.
        return Request(link = link.takeUnless { it.isNullOrEmpty() })
    }

    /** Из аргументов процесса: запрос, если задан [ARG]; иначе null. */
    fun fromArgs(args: List<String>): Request? {
        val i = args.indexOf(ARG)
        // If the flag is the last argument, or the URI after it does not parse, the result is
        // null.
        return if (i < 0) null else args.getOrNull(i + 1)?.let(::parse)
    }

    /** Сообщение для single-instance сокета: `open <uri>`. */
    fun message(r: Request): String = "open " + uri(r.link)

    /** Разбирает сообщение single-instance сокета `open <uri>`; иначе null. */
    fun fromMessage(m: String): Request? =
        if (m.startsWith("open ")) parse(m.removePrefix("open ")) else null
}
