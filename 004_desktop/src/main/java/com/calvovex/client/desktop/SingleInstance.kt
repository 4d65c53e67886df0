package com.calvovex.client.desktop

import java.io.File
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.FileLock
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption

/** Один экземпляр клиента на каталог, через Unix-domain socket в нём.
 *
 *  Первый экземпляр: берёт advisory lock на файл и ставит AF_UNIX-listener; принятые
 *  строки передаются в колбэк. Второй: не берёт лок, шлёт короткую строку первому и
 *  возвращает false. Без JNA: лок через NIO FileChannel, сокет через AF_UNIX (Java 16+).
 */
object SingleInstance {

    private var lock: FileLock? = null
    private var server: ServerSocketChannel? = null

    /** Сообщение по умолчанию от второго экземпляра первому: показать окно. */
    const val SHOW = "show"

    // верхняя граница чтения строки: защита от бесконечного потока. Таймаута нет.
    private const val MAX = 4096

    /** Возвращает true, если мы первый экземпляр (лок и listener подняты), false, если
     *  уже есть запущенный; тогда ему отправляется первая строка [message]. [onMessage]
     *  вызывается в daemon-потоке на каждое принятое сообщение (пустое заменяется на [SHOW]).
     */
    fun acquire(dir: File, message: String = SHOW, onMessage: (String) -> Unit): Boolean {
        dir.mkdirs()
        val sock = File(dir, "app.sock")
        val path = File(dir, "app.lock").toPath()
        val ch = FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE)
        // tryLock returns null when another process holds the lock and throws when this JVM
        // already holds it. Both cases mean a second instance.
        val l = runCatching { ch.tryLock() }.getOrNull()
        if (l == null) {
            // второй экземпляр: шлём сообщение уже запущенному. tryLock мог поднять
            // OverlappingFileLockException, закрываем ch в любом случае.
            ch.close()
            // A failed connect or write is swallowed, and the caller still gets false.
            runCatching {
                SocketChannel.open(StandardProtocolFamily.UNIX).use { c ->
                    c.connect(UnixDomainSocketAddress.of(sock.toPath()))
                    // Only the first line is sent because the reader stops at the first newline.
                    // An empty message arrives as SHOW.
                    c.write(ByteBuffer.wrap((message.lines().first() + "\n").toByteArray()))
                }
            }
            return false
        }
        lock = l
        // первый: listener в daemon-потоке. Unix-socket перезаписать нельзя (address
        // already in use), поэтому чистим stale-файл; лок гарантирует единственность.
        runCatching {
            sock.delete()
            val s = ServerSocketChannel.open(StandardProtocolFamily.UNIX)
                .bind(UnixDomainSocketAddress.of(sock.toPath()))
            server = s
            Thread({
                while (true) {
                    // Once accept fails, for example after the channel closes, the loop ends and
                    // no more messages are taken.
                    val ch = runCatching { s.accept() }.getOrNull() ?: break
                    // Each connection is read on its own thread, so a client that never sends a
                    // newline does not block accept.
                    Thread({
                        val m = runCatching { ch.use { readLine(it) } }.getOrNull().orEmpty()
                        runCatching { onMessage(m.ifEmpty { SHOW }) }
                    }, "single-instance-read").apply { isDaemon = true }.start()
                }
            }, "single-instance").apply { isDaemon = true }.start()
        }.onFailure {
            // лок оставляем: второй экземпляр на том же каталоге снёс бы соединение первого.
            System.err.println("CalvoVex: single-instance listener failed: $it")
        }
        // снимаем сокет при выходе; лок снимается сам при завершении JVM.
        Runtime.getRuntime().addShutdownHook(Thread { runCatching { sock.delete() } })
        return true
    }

    private fun readLine(c: SocketChannel): String {
        // чтение до '\n', конца потока или заполнения буфера размером MAX.
        val buf = ByteBuffer.allocate(MAX)
        while (buf.hasRemaining() && c.read(buf) >= 0) {
            if ((0 until buf.position()).any { buf.get(it) == '\n'.code.toByte() }) break
        }
        // Bytes after the first newline are dropped. Decoding uses the platform default charset.
        return String(buf.array(), 0, buf.position()).substringBefore('\n').trim()
    }
}
