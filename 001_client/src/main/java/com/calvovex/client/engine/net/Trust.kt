/*
 * Builds a TLS socket factory that accepts server chains trusted either by the platform's default
 * store or by the extra PEM certificates. The PEMs are parsed into an in-memory KeyStore, each
 * store gets its own X509TrustManager, and an anonymous manager combines them, so the extra
 * certificates add trust without replacing the defaults.
 */
package com.calvovex.client.engine.net

import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * 额外信任给定 PEM 证书的 SSLSocketFactory。pems 为空时返回 null。
 *
 * 实现：把给定证书与系统默认信任的 X509TrustManager 合成一个 TrustManager。
 * 校验服务端时**先试系统根证书**，失败再回退到给定证书。
 */
object Trust {
    fun withExtra(pems: List<String>): SSLSocketFactory? {
        if (pems.isEmpty()) return null
        val cf = CertificateFactory.getInstance("X.509")
        val ks = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
        // One PEM string may hold several certificates; aliases join the string index and the
        // certificate index so none overwrites another, e.g. the second certificate of the first
        // string is extra-0-1.
        pems.forEachIndexed { i, pem ->
            val certs = cf.generateCertificates(pem.toByteArray().inputStream())
            certs.forEachIndexed { j, c -> ks.setCertificateEntry("extra-$i-$j", c) }
        }
        val extra = x509TrustManagerFor(ks)
        val system = x509TrustManagerFor(null) // 系统默认信任链
        // 合成：客户端链交给系统校验；服务端链**优先系统信任**，失败回退到给定证书。
        val both = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
                system.checkClientTrusted(chain, authType)
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                // Only a CertificateException triggers the fallback; if both checks fail, the
                // caller sees the extra manager's exception.
                try {
                    system.checkServerTrusted(chain, authType)   // 系统根证书
                } catch (e: CertificateException) {
                    extra.checkServerTrusted(chain, authType)    // 给定的证书
                }
            }
            override fun getAcceptedIssuers(): Array<X509Certificate> =
                system.acceptedIssuers + extra.acceptedIssuers
        }
        return SSLContext.getInstance("TLS").apply { init(null, arrayOf(both), null) }.socketFactory
    }

    /**
     * A null KeyStore makes the factory use the platform's default trust store; the first X509
     * manager it yields is returned.
     */
    private fun x509TrustManagerFor(ks: KeyStore?): X509TrustManager {
        val f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        f.init(ks)
        return f.trustManagers.filterIsInstance<X509TrustManager>().first()
    }
}
