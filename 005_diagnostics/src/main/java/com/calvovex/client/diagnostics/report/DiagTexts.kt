package com.calvovex.client.diagnostics.report

/**
 * Тексты отчёта по ключам с подстановкой аргументов.
 */
interface DiagTexts {
    fun text(key: T, vararg args: Any): String

    enum class T {
        // заголовок и строки полного диагноза
        Prefix, PrefixPlain, Where, EntryName,
        PublicLine, EntriesAllLinesDown, EntriesDown, EntriesPartial,
        AllPartial, AllOkMulti, EntryOk, AllBlocked, PublicReset, PublicFailed, Switched, SwitchedEntry, Ipv6Down,
        TailOk, TailExitBad, TailHandshakeBad, TailDown, ServiceDown,
        Sep, End, ListSep, Range,
        // короткая сводка
        ShortAllOk, ShortDown, ShortLine, ShortRestOk, ShortAllBlocked,
        ShortServiceDown, ShortConnectedOk, ShortCannotConnect, ShortJoin,
        // проверка сайта
        SiteOk, SiteHttpError, SiteFailed, SiteNotTested,
        ShortSiteOk, ShortSiteHttp, ShortSiteFailed,
        SiteDnsFailed, SiteTimeout, SiteRefused, SiteReset, SiteTlsFailed, SiteError,
        // имена типов сети
        NetWifi, NetCellular, NetEthernet, NetOther, NetNone,
    }

    /**
     * Renaming a key changes its resource name. An underscore goes between a lowercase letter or
     * digit and the capital after it: AllOkMulti becomes diag_all_ok_multi, and Ipv6Down becomes
     * diag_ipv6_down.
     */
    companion object {
        /** Ключ → имя ресурса: `diag_` + имя ключа в snake_case. */
        fun resourceName(key: T): String =
            "diag_" + key.name.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()
    }
}
