package com.calvovex.client.desktop.diag

import com.calvovex.client.desktop.os.mac.pickMacDefault
import com.calvovex.client.desktop.sys.HostOs
import com.calvovex.client.desktop.sys.runCommand
import java.io.File
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads the host's network facts: the physical default interface, its media type, whether it
 * has global IPv6, the DNS servers and any VPN interfaces holding a default route.
 *
 * The parsers live in the companion and take plain command output or file text, so they can be
 * tested without a live network; the readers below run the real commands.
 *
 * A VPN is reported whenever one is detected; the only thing left out is our own tunnel,
 * recognised by the `172.19.0.1/30` address it carries.
 */
internal class DesktopNetProbe(
    /** True while **our** tunnel is up; [read] then leaves it out of `otherVpn`. */
    private val ourTunUp: () -> Boolean,
    private val os: HostOs = HostOs.current,
    private val cacheMs: Long = 3000L,
) {

    /** One read: when it was taken, what it found, and which of its VPN interfaces carry our address. */
    private class Seen(val at: Long, val net: DesktopNetInfo, val withOurAddress: Set<String>)

    /**
     * Written by the probe thread and read by callers; volatile makes the new snapshot visible to
     * them.
     */
    @Volatile
    private var cached: Seen? = null

    private val refreshing = AtomicBoolean(false)

    /**
     * Whether another VPN is seen, answered from the cache only; a missing or expired cache
     * starts a background refresh, so the call never waits on the OS commands.
     */
    fun otherVpnActive(): Boolean {
        val c = cached
        // A stale cache is still answered below; the refresh only brings the next call up to date.
        if (c == null || System.currentTimeMillis() - c.at >= cacheMs) refreshInBackground()
        // Answers only from the cache, so this is false until a first read finishes, even if a VPN
        // is up. view() is applied per call, so ourTunUp reflects the moment of asking, not the
        // moment of the read.
        return c?.let { view(it).otherVpn.isNotEmpty() } == true
    }

    /** Re-read on a daemon thread unless a refresh is already running. */
    fun refreshInBackground() {
        // compareAndSet lets only one caller start a thread; the others return at once and keep
        // the current cache.
        if (!refreshing.compareAndSet(false, true)) return // one read in flight is enough
        // finally clears the flag even if read() throws, or no refresh could ever start again.
        Thread({ try { read() } finally { refreshing.set(false) } }, "net-probe").apply {
            // Daemon, so a slow OS command never keeps the JVM from exiting.
            isDaemon = true
            start()
        }
    }

    /**
     * Look — through the cache, valid for [cacheMs] — but answer the question NOW: our tunnel
     * is left out when the answer is built, not stored in the cached snapshot.
     */
    fun read(): DesktopNetInfo {
        val now = System.currentTimeMillis()
        // Two callers missing the cache at once both run look(); the later one to store wins,
        // which is harmless since both are fresh.
        cached?.let { if (now - it.at < cacheMs) return view(it) }
        val seen = look(now)
        cached = seen
        return view(seen)
    }

    /** Walk once: the per-OS snapshot, and which of its VPN interfaces still carry OUR address. */
    private fun look(now: Long): Seen {
        val net = try {
            when (os) {
                HostOs.MAC -> readMac()
                HostOs.LINUX -> readLinux()
                // Windows is never probed: no interface, no DNS, no VPN.
                HostOs.WINDOWS -> DesktopNetInfo(null, "other", null, emptyList(), emptyList())
            }
        } catch (_: Throwable) {
            // Any failure, including a runCommand error, gives the same empty "other" snapshot as
            // an unsupported OS.
            DesktopNetInfo(null, "other", null, emptyList(), emptyList())
        }
        // Our address is checked for every VPN interface whatever ourTunUp says now, so view() can
        // drop or keep them later without a new read. A failed lookup counts as not ours.
        val withOurs = net.otherVpn.filter { runCatching { ipv4Of(it).contains(OUR_TUN_V4) }.getOrElse { false } }.toSet()
        return Seen(now, net, withOurs)
    }

    /** The seen info with our own tunnel removed from `otherVpn`. */
    private fun view(seen: Seen): DesktopNetInfo =
        seen.net.copy(otherVpn = withoutOurTun(seen.net.otherVpn, seen.withOurAddress, ourTunUp()))

    companion object {
        /** IPv4 address of our own tunnel end. */
        val OUR_TUN_V4 = "172.19.0.1/30".substringBefore('/')

        /** Interface name prefixes taken for VPN tunnels. */
        private val VPN_NAME = Regex(
            "^(utun|tun|tap|wg|ppp|ipsec|gpd|cscotun|nordlynx|proton|mullvad|tailscale|zt|vpn)",
            RegexOption.IGNORE_CASE,
        )

        /** Route destinations that mean a default route, split-default halves included. */
        private val DEFAULT_DEST = setOf("default", "0/1", "128.0/1", "0.0.0.0/1", "128.0.0.0/1", "0.0.0.0/0", "0.0.0.0")

        /** Whether [iface] is our tunnel: ours is up and the interface carries our address. */
        fun isOurTun(iface: String, ourTunUp: Boolean, ipv4: (String) -> List<String>): Boolean =
            ourTunUp && OUR_TUN_V4 in ipv4(iface)

        /** [vpn] with OUR interfaces left out while our tunnel is up — and nothing else. */
        fun withoutOurTun(vpn: List<String>, withOurAddress: Set<String>, ourTunUp: Boolean): List<String> =
            if (ourTunUp) vpn.filterNot { it in withOurAddress } else vpn

        /** The interface names a VPN install creates. */
        fun isVpnName(n: String) = VPN_NAME.containsMatchIn(n)

        /**
         * VPN interfaces holding a default or split-default route in `netstat -rn` output,
         * interface-scoped routes excluded; `ppp` ones count only beside a physical default.
         */
        fun vpnDefaultsMac(netstat: String, hasPhysicalDefault: Boolean): List<String> =
            netstat.lineSequence()
                .map { it.trim().split(Regex("\\s+")) }
                .filter { it.size >= 4 && it[0] in DEFAULT_DEST && !it[2].contains('I') && isVpnName(it[3]) }
                .map { it[3] }
                .filterNot { it.startsWith("ppp") && !hasPhysicalDefault }
                .distinct().toList()

        /** `ifconfig -v` type line → media. Missing/unknown → `other`. */
        fun macTypeOf(ifconfigV: String): String {
            // Only the first "type:" line is used, e.g. "type: Wi-Fi" gives "wifi".
            val t = ifconfigV.lineSequence().map { it.trim() }.firstOrNull { it.startsWith("type:") }
                ?.substringAfter(':')?.trim().orEmpty()
            return when {
                t.contains("Wi-Fi", true) || t.contains("AirPort", true) -> "wifi"
                t.contains("Ethernet", true) -> "ethernet"
                t.contains("Cellular", true) -> "cellular"
                else -> "other"
            }
        }

        /**
         * DNS servers of the main resolver in `scutil --dns` output: the first unscoped block
         * with servers and no `domain` line, preferring one that is not `Supplemental`.
         */
        fun macDnsServers(scutil: String): List<String> {
            // Scoped resolvers follow this marker, so they never compete for the main one.
            val main = scutil.substringBefore("DNS configuration (for scoped queries)")
            // drop(1) discards the header text before the first "resolver #N" line.
            val blocks = main.split(Regex("\\n\\s*resolver #\\d+\\s*\\n")).drop(1)
            return (
                blocks.firstOrNull { macDnsServersOf(it).isNotEmpty() && !hasDomainLine(it) && "Supplemental" !in it }
                    ?: blocks.firstOrNull { macDnsServersOf(it).isNotEmpty() && !hasDomainLine(it) }
                )?.let { macDnsServersOf(it) }.orEmpty()
        }

        /** The `nameserver`s inside one `scutil --dns` resolver block. */
        private fun macDnsServersOf(b: String) =
            b.lineSequence().map { it.trim() }.filter { it.startsWith("nameserver[") }.map { it.substringAfter(':').trim() }.toList()

        // Any line starting with "domain" marks a per-domain resolver, which is never the main
        // one.
        private fun hasDomainLine(b: String) = b.lineSequence().any { it.trim().startsWith("domain") }

        /** The non-VPN interface owning the lowest-metric v4 default via a gateway, from `/proc/net/route`. */
        fun linuxPhysicalDefault(procNetRoute: String, isVpn: (String) -> Boolean): String? =
            procNetRoute.lineSequence().drop(1)
                .map { it.trim().split(Regex("\\s+")) }
                .filter { it.size >= 8 && it[1] == "00000000" && it[7] == "00000000" && (it[3].toIntOrNull(16) ?: 0) and 1 == 1 && !isVpn(it[0]) }
                .minByOrNull { it[6].toIntOrNull() ?: Int.MAX_VALUE }?.get(0)

        /** VPN interfaces carrying a v4 default route, from `ip -4 route show table all`. */
        fun vpnDefaultsIpRoute(ipRoute: String, isVpn: (String) -> Boolean): List<String> =
            ipRoute.lineSequence()
                .map { it.trim().split(Regex("\\s+")) }
                .filter { it.isNotEmpty() && it[0] in DEFAULT_DEST }
                .mapNotNull { f -> f.indexOf("dev").takeIf { it >= 0 && it + 1 < f.size }?.let { f[it + 1] } }
                .filter(isVpn).distinct().toList()

        /** The no-`ip` fallback: VPN interfaces with a default or split-default row in `/proc/net/route`. */
        fun vpnDefaultsProcRoute(procNetRoute: String, isVpn: (String) -> Boolean): List<String> =
            procNetRoute.lineSequence().drop(1)
                .map { it.trim().split(Regex("\\s+")) }
                .filter { procRouteIsDefault(it) }
                .map { it[0] }
                .filter(isVpn).distinct().toList()

        /** A `/proc/net/route` row for `0/0`, `0/1` or `128.0/1` (destination and mask in little-endian hex). */
        private fun procRouteIsDefault(it: List<String>) = if (it.size < 8) false else when (it[1] to it[7]) {
            "00000000" to "00000000", "00000000" to "00000080" -> true
            "00000080" to "00000080" -> true
            else -> false
        }

        /** A virtual interface is a *tunnel* if it says so — kernel flag/type/devtype only. */
        fun linuxVirtualTunnel(dir: File): Boolean {
            // The kernel creates tun_flags only for TUN/TAP devices.
            if (File(dir, "tun_flags").exists()) return true
            val type = runCatching { File(dir, "type").readText().trim().toInt() }.getOrNull()
            // 65534 is ARPHRD_NONE; a wwan device of that type is still not a tunnel.
            return type == 65534 && devType(dir) != "wwan"
        }

        /** Media type of a Linux interface from sysfs, with NetworkManager's type as a hint. */
        fun linuxTypeOf(dir: File, nmType: String?): String {
            val dev = devType(dir)
            // Sysfs evidence wins over NetworkManager's type.
            if (File(dir, "wireless").exists() || File(dir, "phy80211").exists() || dev == "wlan") return "wifi"
            if (dev == "wwan") return "cellular"
            when (nmType?.lowercase()) {
                "wifi" -> return "wifi"; "ethernet" -> return "ethernet"
                "wwan", "gsm", "cdma", "modem" -> return "cellular"
            }
            // 1 is ARPHRD_ETHER.
            val type = runCatching { File(dir, "type").readText().trim().toInt() }.getOrNull()
            return if (type == 1) "ethernet" else "other"
        }

        private fun devType(dir: File) =
            runCatching { File(dir, "uevent").readLines().firstOrNull { it.startsWith("DEVTYPE=") }?.substringAfter('=')?.trim() }.getOrNull()

        /** `nmcli -t -f DEVICE,TYPE device status` output → device to type. */
        fun parseNmcliTypes(out: String): Map<String, String> =
            out.lineSequence().map { it.trim() }.filter { ':' in it }.associate { it.substringBefore(':') to it.substringAfter(':') }

        /**
         * `nameserver` targets of `resolv.conf`; when they are all loopback (a local stub), the
         * ones from systemd-resolved's own file instead, if it lists any.
         */
        fun linuxDnsServers(resolvConf: String, systemdResolvConf: String?): List<String> {
            val main = linuxDnsServersOf(resolvConf)
            // An empty list is not "local", so it is returned unchanged.
            val local = main.isNotEmpty() && main.all { it.startsWith("127.") || it == "::1" }
            // If systemd's file lists no servers, the loopback ones are kept.
            return if (!local || systemdResolvConf == null) main
            else linuxDnsServersOf(systemdResolvConf).ifEmpty { main }
        }

        private fun linuxDnsServersOf(s: String) = s.lineSequence()
            .map { it.trim() }
            .filter { it.startsWith("nameserver") }.mapNotNull { it.split(Regex("\\s+")).getOrNull(1) }
            .toList()

        /**
         * Whether [iface] has a global IPv6 address (not link-local, loopback, site-local or
         * ULA); null when the interface is missing or can't be read.
         */
        fun hasGlobalIpv6(iface: String): Boolean? = runCatching {
            // The return leaves hasGlobalIpv6 with null for an unknown interface, not false.
            val ni = NetworkInterface.getByName(iface) ?: return null
            // ULA check on the first byte: fd00:: gives 0xFD and 0xFE = 0xFC, so it is excluded.
            Collections.list(ni.inetAddresses).any { a ->
                a is Inet6Address && !a.isLinkLocalAddress && !a.isLoopbackAddress &&
                    !a.isSiteLocalAddress && a.address[0].toInt() and 0xFE != 0xFC // not ULA fc00::/7
            }
        }.getOrNull()

        /** IPv4 addresses on one interface; empty if it is missing or can't be read. */
        fun ipv4Of(iface: String): List<String> = runCatching {
            NetworkInterface.getByName(iface)?.inetAddresses
                ?.let { Collections.list(it).filterIsInstance<Inet4Address>().mapNotNull { a -> a.hostAddress } }
                ?: emptyList()
        }.getOrDefault(emptyList())
    }

    private fun readMac(): DesktopNetInfo {
        // A non-zero exit empties the table, which leaves no physical default and no VPN.
        val netstat = runCommand(arrayOf("/usr/sbin/netstat", "-rn", "-f", "inet"), timeoutSec = 3)
            .let { (c, o) -> if (c == 0) o else "" }
        // Only the first field is kept, and a VPN-named interface is never taken as the physical
        // one.
        val phys = pickMacDefault(netstat)?.substringBefore(' ')?.takeUnless { isVpnName(it) }
        // The exit code is ignored; unparsable output falls to "other".
        val type = phys?.let { macTypeOf(runCommand(arrayOf("/sbin/ifconfig", "-v", it), timeoutSec = 3).second) } ?: "other"
        val dns = macDnsServers(runCommand(arrayOf("/usr/sbin/scutil", "--dns"), timeoutSec = 3).second)
        // phys != null is the "beside a physical default" rule for ppp interfaces.
        return DesktopNetInfo(phys, type, phys?.let { hasGlobalIpv6(it) }, dns, vpnDefaultsMac(netstat, phys != null))
    }

    private fun readLinux(): DesktopNetInfo {
        val sys = File("/sys/class/net")
        // If the file is unreadable, "" gives no physical default and no VPN from the fallback.
        val procRoute = runCatching { File("/proc/net/route").readText() }.getOrDefault("")
        val phys = linuxPhysicalDefault(procRoute) { isVpnIface(sys, it) }
        // A missing ip binary or a non-zero exit gives null, which switches to the /proc/net/route
        // parser below.
        val ipRoute = runCatching { runCommand(arrayOf("ip", "-4", "route", "show", "table", "all"), timeoutSec = 3) }
            .getOrNull()?.takeIf { it.first == 0 }?.second
        // Same ppp rule as on macOS: a ppp default counts only when a physical default exists.
        val vpn = (ipRoute?.let { vpnDefaultsIpRoute(it) { name -> isVpnIface(sys, name) } }
            ?: vpnDefaultsProcRoute(procRoute) { name -> isVpnIface(sys, name) })
            .filterNot { it.startsWith("ppp") && phys == null }
        val type = phys?.let { linuxTypeOf(File(sys, it), nmcliTypes()[it]) } ?: "other"
        // A missing resolv.conf gives an empty list; a missing systemd file means no stub
        // fallback.
        val dns = linuxDnsServers(runCatching { File("/etc/resolv.conf").readText() }.getOrDefault(""),
            runCatching { File("/run/systemd/resolve/resolv.conf").readText() }.getOrNull())
        return DesktopNetInfo(phys, type, phys?.let { hasGlobalIpv6(it) }, dns, vpn)
    }

    /** NetworkManager's device types; empty if `nmcli` is missing or fails. */
    private fun nmcliTypes(): Map<String, String> = runCatching {
        val (c, out) = runCommand(arrayOf("nmcli", "-t", "-f", "DEVICE,TYPE", "device", "status"), timeoutSec = 3)
        // A non-zero exit yields no hints, so sysfs alone decides the type.
        if (c != 0) emptyMap() else parseNmcliTypes(out)
    }.getOrDefault(emptyMap())

    /** A VPN interface by its name, or a virtual tunnel by its sysfs entry. */
    private fun isVpnIface(sys: File, n: String): Boolean = isVpnName(n) || linuxVirtualTunnel(File(sys, n))

}
