/*
 * Maps a diagnostic verdict's trimmed code onto check-screen decisions. siteExplains is the shared
 * test: site-explained codes count, and unknown codes count only when no ticket can be submitted.
 * checkHeadline builds on it, and ticketNote returns it unchanged.
 */
package com.calvovex.client.feature.check

import com.calvovex.client.core.api.contract.Verdict
import com.calvovex.client.core.ui.components.Tone

/**
 * 診断verdictを、チェック画面の判定に写す入口.
 */
object VerdictRules {
    const val NORMAL = "normal"

    const val INCONCLUSIVE = "inconclusive"

    const val FAULT = "fault"

    const val SELF_SERVICE = "self_service"

    const val NOT_FAULT = "not_fault"

    const val MAINTENANCE = "maintenance"

    /** 原因がサーバ側の事情で説明される verdict. */
    private val SITE_EXPLAINS = setOf(SELF_SERVICE, NOT_FAULT, MAINTENANCE)

    /**
     * KNOWN holds all six codes; any other code is judged by canSubmitTicket instead.
     */
    private val KNOWN = setOf(NORMAL, INCONCLUSIVE, FAULT) + SITE_EXPLAINS

    /**
     * チェック画面の大見出しの種別.
     *
     * - [App]：アプリ側の結果として見せる．
     * - [Site]：サーバ側の事情として見せる（[Site.tone] で色分け）．
     */
    sealed interface Headline {
        data object App : Headline

        data class Site(
            val tone: Tone,
        ) : Headline
    }

    /**
     * verdict がサーバ側の事情で説明されるか.
     *
     * 既知の系統（[KNOWN]）に無いコードは，チケットを起票できない時だけ該当とする．
     *
     * @param v 観察された verdict（未観察は null）
     */
    fun siteExplains(v: Verdict?): Boolean {
        if (v == null) return false
        val code = v.code.trim()
        // For example, code "outage" with canSubmitTicket false gives true, but with true gives
        // false.
        return code in SITE_EXPLAINS || (code !in KNOWN && !v.canSubmitTicket)
    }

    /**
     * チェック画面の大見出しの向き．
     *
     * verdict と動作の成否（[appFailed]）から決める．
     */
    fun checkHeadline(
        v: Verdict?,
        appFailed: Boolean,
    ): Headline =
        when {
            v == null -> Headline.App
            // Checked before FAULT, so site-explained verdicts always get Warn; a fault gives Bad
            // only when the app action also failed, otherwise App.
            siteExplains(v) -> Headline.Site(Tone.Warn)
            v.code.trim() == FAULT && appFailed -> Headline.Site(Tone.Bad)
            else -> Headline.App
        }

    /**
     * チケットに関する注記を出すか.
     */
    fun ticketNote(v: Verdict?): Boolean = siteExplains(v)
}
