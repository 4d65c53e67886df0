/*
 * Maps each ClientApi operation onto a method and path of the shared Http instance, encoding
 * bodies with contractRequestJson and decoding replies with the contract serializers. Most reads
 * and writes unwrap a {"data": ...} envelope via data, while the paged list calls (services,
 * changes, tickets) decode the whole body directly. The bearer state lives in http.token, written
 * by setToken and cleared by logout, and every later call goes through that same Http. Profile and
 * version reads are ETag-conditional and yield null on 304. Ticket create and reply send multipart
 * parts built by formParts, which flattens the serialized form into text fields and image files on
 * the IO dispatcher.
 */
package com.calvovex.client.core.api.http

import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.api.Tagged
import com.calvovex.client.core.api.contract.AppConfig
import com.calvovex.client.core.api.contract.ConfigVersions
import com.calvovex.client.core.api.contract.DataEnvelope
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
import com.calvovex.client.core.api.contract.Platform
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
import com.calvovex.client.core.api.contract.contractRequestJson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * [ClientApi] over a platform [Http]: builds the routes and does the JSON and multipart encoding and decoding.
 *
 * Ticket image paths given in `images[]` are read through [readImage] in [formParts].
 */
class HttpClientApi(
    val http: Http,
    private val platform: Platform,
    private val appBuild: Int,
    // Reads a ticket image path for upload; null skips that image.
    internal val readImage: (String) -> ImagePart? = { null },
    // Install id sent with /app/config.
    private val installId: () -> String? = { null },
    // Device arch / package kind sent with /app/config; blank values are omitted.
    private val arch: String? = null,
    private val packageKind: String? = null,
) : ClientApi {

    // Writes straight into the shared Http, so the new token applies to every later call made
    // through this instance, including calls already queued on other coroutines.
    override fun setToken(token: String?) { http.token = token }

    // Runs under the HttpBudget.Key.LOGIN context element; only login and twoFactor do so here,
    // while passkeyVerify, which also returns LoginResult, uses the default context.
    override suspend fun login(req: LoginRequest): LoginResult =
        withContext(HttpBudget.Key.LOGIN) { post("/auth/login", LoginRequest.serializer(), req, LoginResult.serializer()) }

    override suspend fun twoFactor(req: TwoFactorRequest): LoginResult =
        withContext(HttpBudget.Key.LOGIN) { post("/auth/two-factor", TwoFactorRequest.serializer(), req, LoginResult.serializer()) }

    override suspend fun passkeyOptions(req: PasskeyOptionsRequest): PasskeyOptions =
        post("/auth/passkey/options", PasskeyOptionsRequest.serializer(), req, PasskeyOptions.serializer())

    override suspend fun passkeyVerify(req: PasskeyVerifyRequest): LoginResult =
        post("/auth/passkey/verify", PasskeyVerifyRequest.serializer(), req, LoginResult.serializer())

    override suspend fun forgotPassword(req: ForgotPasswordRequest): MessageData =
        post("/auth/forgot-password", ForgotPasswordRequest.serializer(), req, MessageData.serializer())

    // The response body is ignored, so no decode step can fail here.
    override suspend fun logout() {
        http.call("POST", "/auth/logout")
        // Reached only if the call returned without throwing; on a failed logout request the token
        // stays set.
        http.token = null
    }

    override suspend fun me(): Me = get("/me", Me.serializer())

    override suspend fun devices(): List<Device> =
        get("/devices", ListSerializer(Device.serializer()))

    override suspend fun deleteDevice(id: Long) {
        http.call("DELETE", "/devices/$id")
    }

    override suspend fun putPushToken(req: PushTokenRequest) {
        http.call("PUT", "/push-token", json = json(PushTokenRequest.serializer(), req))
    }

    override suspend fun notificationSettings(): NotificationSettings =
        get("/notification-settings", NotificationSettings.serializer())

    // Unlike putPushToken, the reply is decoded, so callers get the server's resulting settings
    // rather than echoing back the update they sent.
    override suspend fun updateNotificationSettings(req: NotificationSettingsUpdate): NotificationSettings {
        val res = http.call("PUT", "/notification-settings", json = json(NotificationSettingsUpdate.serializer(), req))
        return data(res, NotificationSettings.serializer())
    }

    override suspend fun services(): ServiceListResponse {
        // Decoded without the data envelope: the list response type is the whole body.
        val res = http.call("GET", "/services")
        return http.decode(res, ServiceListResponse.serializer())
    }

    override suspend fun service(id: Long): ServiceDetail = get("/services/$id", ServiceDetail.serializer())

    override suspend fun check(id: Long): ServerCheck = get("/services/$id/check", ServerCheck.serializer())

    override suspend fun export(id: Long): Export = get("/services/$id/export", Export.serializer())

    // With a null etag no If-None-Match is sent, so the result is never null on a first fetch.
    override suspend fun profile(id: Long, etag: String?): Tagged<Profile>? =
        tagged("/services/$id/profile", etag, Profile.serializer())

    override suspend fun profileApplied(id: Long, req: ProfileApplied) {
        http.call("POST", "/services/$id/profile/applied", json = json(ProfileApplied.serializer(), req))
    }

    override suspend fun changes(id: Long, cursor: String?): ProfileChangeListResponse {
        // A null cursor is passed through in the query map; how Http treats a null value decides
        // whether the first page request carries the key.
        val res = http.call("GET", "/services/$id/changes", query = mapOf("cursor" to cursor))
        return http.decode(res, ProfileChangeListResponse.serializer())
    }

    override suspend fun profileVersions(etag: String?): Tagged<ConfigVersions>? =
        tagged("/profile-versions", etag, ConfigVersions.serializer())

    override suspend fun tickets(group: TicketGroup?, cursor: String?): TicketListResponse {
        // The group is sent by its serialized wire name, not the Kotlin enum name; both entries
        // may be null.
        val q = mapOf(
            "group" to group?.let { serial(TicketGroup.serializer(), it) },
            "cursor" to cursor,
        )
        val res = http.call("GET", "/tickets", query = q)
        return http.decode(res, TicketListResponse.serializer())
    }

    override suspend fun ticket(id: Long): TicketDetail = get("/tickets/$id", TicketDetail.serializer())

    override suspend fun createTicket(
        form: TicketCreateForm,
        idempotencyKey: String,
        images: List<ImagePart>,
    ): TicketDetail {
        val parts = formParts(TicketCreateForm.serializer(), form, images)
        // The caller's key goes out as the Idempotency-Key header; nothing here generates one, so
        // a retried create carries whatever key the caller passes again.
        val res = http.call("POST", "/tickets", parts = parts, headers = mapOf(IDEMPOTENCY_KEY to idempotencyKey))
        return data(res, TicketDetail.serializer())
    }

    override suspend fun replyTicket(
        id: Long,
        form: TicketReplyForm,
        idempotencyKey: String,
        images: List<ImagePart>,
    ): TicketReplyResult {
        val parts = formParts(TicketReplyForm.serializer(), form, images)
        val res = http.call("POST", "/tickets/$id/reply", parts = parts, headers = mapOf(IDEMPOTENCY_KEY to idempotencyKey))
        return data(res, TicketReplyResult.serializer())
    }

    override suspend fun appConfig(): AppConfig {
        // Blank optional identifiers are left out of the query.
        val q = mutableMapOf("platform" to serial(Platform.serializer(), platform), "build" to appBuild.toString())
        // installId is invoked on each appConfig call, so a value that appears later is picked up
        // without rebuilding this client.
        installId()?.takeIf { it.isNotBlank() }?.let { q["install_id"] = it }
        arch?.takeIf { it.isNotBlank() }?.let { q["arch"] = it }
        packageKind?.takeIf { it.isNotBlank() }?.let { q["pkg"] = it }
        return get("/app/config", AppConfig.serializer(), query = q)
    }

    // The only call in this class that passes auth = false.
    override suspend fun ip(): IpInfo = get("/ip", IpInfo.serializer(), auth = false)

    // ---- helpers ----

    private suspend fun <T> get(
        path: String,
        ser: KSerializer<T>,
        query: Map<String, String?> = emptyMap(),
        auth: Boolean = true,
    ): T = data(http.call("GET", path, query = query, auth = auth), ser)

    // Every POST helper call sends a JSON body and expects an enveloped reply; multipart and
    // body-less POSTs call http.call directly instead.
    private suspend fun <B, T> post(path: String, reqSer: KSerializer<B>, body: B, resSer: KSerializer<T>): T =
        data(http.call("POST", path, json = json(reqSer, body)), resSer)

    // Decode a `{"data": ...}` envelope.
    private fun <T> data(res: HttpResponse, ser: KSerializer<T>): T =
        http.decode(res, DataEnvelope.serializer(ser)).data

    // Request bodies share contractRequestJson with serial and formParts, so query values, form
    // fields and JSON bodies use the same property and enum names.
    private fun <T> json(ser: KSerializer<T>, value: T): String =
        contractRequestJson.encodeToString(ser, value)

    // Conditional fetch: 304 → null (unchanged), else decoded data + the response ETag to replay.
    private suspend fun <T> tagged(path: String, etag: String?, ser: KSerializer<T>): Tagged<T>? {
        val headers = if (etag != null) mapOf("If-None-Match" to etag) else emptyMap()
        val res = http.call("GET", path, headers = headers)
        // Checked before decoding because a 304 carries no body to unwrap.
        if (res.status == 304) return null
        // The ETag comes from this response, not the one sent, so callers replay the newest tag on
        // the next call.
        return Tagged(data(res, ser), res.etag)
    }

    // Wire name of an enum-valued request property (e.g. a TicketGroup query param), via its serializer.
    private fun <E> serial(ser: KSerializer<E>, value: E): String =
        contractRequestJson.encodeToJsonElement(ser, value).jsonPrimitive.content

    // Build the multipart parts from the typed ticket DTO: serialize it to a JsonObject, then turn each
    // primitive property into a text field; JSON nulls and non-primitive values are omitted. `images[]` uses
    // the typed ImagePart list when given (those parts come first), else reads each path via [readImage].
    private suspend fun <T> formParts(ser: KSerializer<T>, form: T, images: List<ImagePart> = emptyList()): List<Part> =
        withContext(Dispatchers.IO) {
            // The property order of this object sets the order of the text fields in the multipart
            // body.
            val obj = contractRequestJson.encodeToJsonElement(ser, form).jsonObject
            // If the caller supplied images (typed), they are the images[] source; else images[] comes from path strings.
            val typedImages: List<Part> = images.map { Part.File(IMAGES, it) }
            // Example: with no typed images, a form encoding to
            // {"a":"x","n":3,"images[]":["p1","p2"]} gives Field(a,x), Field(n,3) and a File part
            // for each path whose readImage result is non-null; with typed images given, those
            // File parts come first and the path list is dropped.
            typedImages + obj.flatMap { (name, el) ->
                when {
                    // Typed images win outright: path strings in the form are then skipped even if
                    // present, so the two sources never mix.
                    name == IMAGES -> if (images.isNotEmpty()) emptyList()
                    else (el as? JsonArray)?.mapNotNull { p -> readImage(p.jsonPrimitive.content)?.let { Part.File(IMAGES, it) } }.orEmpty()
                    // Only matters when contractRequestJson emits nulls; a missing property yields
                    // no part anyway.
                    el is JsonNull -> emptyList()
                    // Numbers and booleans become their text, so 3 is sent as "3" and true as
                    // "true".
                    el is JsonPrimitive -> listOf(Part.Field(name, el.content))
                    else -> emptyList()
                }
            }
        }

    private companion object {
        const val IDEMPOTENCY_KEY = "Idempotency-Key"
        /**
         * Used both as the multipart part name and as the form property holding image paths, so
         * the form's serialized property must carry exactly this name for path images to be read.
         */
        const val IMAGES = "images[]"
    }
}
