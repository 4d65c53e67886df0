package com.calvovex.client.core.api.contract

import kotlinx.serialization.KeepGeneratedSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Машиночитаемый код ошибки сервера.
 *
 * Лексически-расширяемый: сервер может добавить новые ключи — неизвестный ключ **не** должен ломать
 * парсинг ответа, поэтому на него и стоит [Unknown] (через [ErrorKeySerializer]).
 */
@KeepGeneratedSerializer
@Serializable(with = ErrorKeySerializer::class)
enum class ErrorKey {
    // ── validation ──
    @SerialName("validation_failed")
    ValidationFailed,

    // ── auth ──
    @SerialName("unauthenticated")
    Unauthenticated,

    @SerialName("account_disabled")
    AccountDisabled,

    @SerialName("forbidden")
    Forbidden,

    @SerialName("not_found")
    NotFound,

    @SerialName("rate_limited")
    RateLimited,

    @SerialName("app_too_old")
    AppTooOld,

    @SerialName("maintenance")
    Maintenance,

    @SerialName("server_error")
    ServerError,

    @SerialName("payload_too_large")
    PayloadTooLarge,

    // ── login/auth ──
    @SerialName("invalid_credentials")
    InvalidCredentials,

    @SerialName("two_factor_invalid")
    TwoFactorInvalid,

    @SerialName("challenge_expired")
    ChallengeExpired,

    @SerialName("two_factor_locked")
    TwoFactorLocked,

    @SerialName("passkey_failed")
    PasskeyFailed,

    // ── сервисы ──
    @SerialName("service_not_found")
    ServiceNotFound,

    @SerialName("service_not_supported")
    ServiceNotSupported,

    @SerialName("service_inactive")
    ServiceInactive,

    // ── export ──
    @SerialName("export_unavailable")
    ExportUnavailable,

    @SerialName("report_not_found")
    ReportNotFound,

    // ── support: тикеты ──
    @SerialName("ticket_not_found")
    TicketNotFound,

    @SerialName("ticket_open_exists")
    TicketOpenExists,

    @SerialName("ticket_closed")
    TicketClosed,

    @SerialName("ticket_not_needed")
    TicketNotNeeded,

    /** Сервер прислал ключ, которого клиент ещё не знает — не падаем, отвечаем общим сообщением. */
    @SerialName("unknown")
    Unknown,
}
