package com.calvovex.client.core.api

import com.calvovex.client.core.api.contract.AppConfig
import com.calvovex.client.core.api.contract.ConfigVersions
import com.calvovex.client.core.api.contract.Device
import com.calvovex.client.core.api.contract.Export
import com.calvovex.client.core.api.contract.ForgotPasswordRequest
import com.calvovex.client.core.api.contract.IpInfo
import com.calvovex.client.core.api.contract.LoginRequest
import com.calvovex.client.core.api.contract.LoginResult
import com.calvovex.client.core.api.contract.Me
import com.calvovex.client.core.api.contract.MessageData
import com.calvovex.client.core.api.contract.NotificationSettings
import com.calvovex.client.core.api.contract.NotificationSettingsUpdate
import com.calvovex.client.core.api.contract.PasskeyOptions
import com.calvovex.client.core.api.contract.PasskeyOptionsRequest
import com.calvovex.client.core.api.contract.PasskeyVerifyRequest
import com.calvovex.client.core.api.contract.Profile
import com.calvovex.client.core.api.contract.ProfileApplied
import com.calvovex.client.core.api.contract.ProfileChangeListResponse
import com.calvovex.client.core.api.contract.PushTokenRequest
import com.calvovex.client.core.api.contract.ServerCheck
import com.calvovex.client.core.api.contract.ServiceDetail
import com.calvovex.client.core.api.contract.ServiceListResponse
import com.calvovex.client.core.api.contract.TicketCreateForm
import com.calvovex.client.core.api.contract.TicketDetail
import com.calvovex.client.core.api.contract.TicketGroup
import com.calvovex.client.core.api.contract.TicketListResponse
import com.calvovex.client.core.api.contract.TicketReplyForm
import com.calvovex.client.core.api.contract.TicketReplyResult
import com.calvovex.client.core.api.contract.TwoFactorRequest
import com.calvovex.client.core.api.http.ImagePart

/** Every CalvoVex app API the clients consume. */
interface ClientApi {
    /** Attach or clear the access token used for authenticated calls. */
    fun setToken(token: String?)

    // ── auth ──
    suspend fun login(req: LoginRequest): LoginResult
    /** Complete a two-factor login. */
    suspend fun twoFactor(req: TwoFactorRequest): LoginResult
    /** Start a passkey assertion for a passkey login. */
    suspend fun passkeyOptions(req: PasskeyOptionsRequest): PasskeyOptions
    /** Verify a passkey assertion, returning the login result. */
    suspend fun passkeyVerify(req: PasskeyVerifyRequest): LoginResult
    /**
     * Returns the server's message payload rather than a login result.
     */
    suspend fun forgotPassword(req: ForgotPasswordRequest): MessageData
    suspend fun logout()
    /**
     * Reads the account behind the token set by [setToken].
     */
    suspend fun me(): Me

    // ── device sessions ──
    suspend fun devices(): List<Device>
    /** Revoke a device session. */
    suspend fun deleteDevice(id: Long)

    // ── native push ──
    /** Register or rotate this device's push token. */
    suspend fun putPushToken(req: PushTokenRequest)
    /**
     * Returns the current notification preferences for the signed-in account.
     */
    suspend fun notificationSettings(): NotificationSettings
    /**
     * Returns the settings as saved, so callers can replace local state with the result.
     */
    suspend fun updateNotificationSettings(req: NotificationSettingsUpdate): NotificationSettings

    // ── sync ──
    suspend fun services(): ServiceListResponse
    /**
     * Full detail for one service from [services].
     */
    suspend fun service(id: Long): ServiceDetail
    /** Run a server-side check. */
    suspend fun check(id: Long): ServerCheck
    /** Support export for a service. */
    suspend fun export(id: Long): Export

    // ── config sync ──
    /** null = 304: the profile under [etag] is still current. */
    suspend fun profile(id: Long, etag: String? = null): Tagged<Profile>?
    /**
     * Reports back that a fetched profile was applied on this device.
     */
    suspend fun profileApplied(id: Long, req: ProfileApplied)
    /**
     * A null cursor asks for the start of the change list; pass a returned cursor to continue.
     */
    suspend fun changes(id: Long, cursor: String? = null): ProfileChangeListResponse
    /**
     * Uses the same etag convention as [profile]; null requests without a prior tag.
     */
    suspend fun profileVersions(etag: String? = null): Tagged<ConfigVersions>?

    // ── tickets ──
    suspend fun tickets(group: TicketGroup? = null, cursor: String? = null): TicketListResponse
    /**
     * Full detail for one ticket, as listed by [tickets].
     */
    suspend fun ticket(id: Long): TicketDetail
    /**
     * Retries of one submission must reuse the same idempotencyKey so the ticket is not created
     * twice.
     */
    suspend fun createTicket(
        form: TicketCreateForm,
        idempotencyKey: String,
        images: List<ImagePart> = emptyList(),
    ): TicketDetail
    /**
     * The same idempotencyKey rule applies, so a retried reply is not posted twice.
     */
    suspend fun replyTicket(
        id: Long,
        form: TicketReplyForm,
        idempotencyKey: String,
        images: List<ImagePart> = emptyList(),
    ): TicketReplyResult

    // ── app config + connectivity ──
    suspend fun appConfig(): AppConfig
    /** The `/ip` probe. */
    suspend fun ip(): IpInfo
}
