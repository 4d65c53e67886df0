package com.calvovex.client.core.nav

/**
 * Canonical public site URLs.
 */
object SiteLinks {
    const val WEBSITE = "https://www.site.example"
    /** 개인정보처리방침 (privacy policy). */
    const val PRIVACY = "https://www.site.example/policy"
    /** 이용약관 (terms). */
    const val TERMS = "https://www.site.example/terms"
    /**
     * Only exact, case-sensitive "terms" and "privacy" match; anything else returns WEBSITE.
     */
    fun of(doc: String): String = when (doc) {
        "terms" -> TERMS
        "privacy" -> PRIVACY
        else -> WEBSITE
    }
}
