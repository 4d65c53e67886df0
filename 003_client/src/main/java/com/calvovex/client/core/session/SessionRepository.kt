/*
 * Keeps the user's signed-in session: it runs the password, two-factor and passkey login flows
 * against the API, stores the resulting token and user encrypted on disk, and publishes the
 * session through a state flow. Every successful login goes through finish, which sets the API
 * token, saves the session, selects the account store and moves the state to SignedIn. At
 * construction the init block restores any saved session and then refreshes the user. pendingEmail
 * carries the login email into the later two-factor and passkey steps, and signOutLocal clears the
 * token, account and file together.
 */
package com.calvovex.client.core.session

import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.ClientApi
import com.calvovex.client.core.api.contract.DeviceRegistration
import com.calvovex.client.core.api.contract.ForgotPasswordRequest
import com.calvovex.client.core.api.contract.LoginRequest
import com.calvovex.client.core.api.contract.LoginResult
import com.calvovex.client.core.api.contract.LoginStatus
import com.calvovex.client.core.api.contract.PasskeyOptionsRequest
import com.calvovex.client.core.api.contract.PasskeyVerifyRequest
import com.calvovex.client.core.api.contract.TwoFactorRequest
import com.calvovex.client.core.model.Me
import com.calvovex.client.core.model.toModel
import com.calvovex.client.core.storage.EncryptedAccountStore
import com.calvovex.client.core.storage.Fs
import com.calvovex.client.core.storage.storeJson
import com.calvovex.client.platform.SecretBox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SessionRepository(
    private val api: ClientApi,
    private val crypto: SecretBox,
    private val file: String,
    private val accounts: EncryptedAccountStore,
    private val device: suspend () -> DeviceRegistration,
    private val scope: CoroutineScope,
    private val loginFailedText: () -> String,
) {
    /**
     * Starts as Loading and stays there until the init coroutine settles on SignedIn or SignedOut.
     */
    private val _state = MutableStateFlow<SessionState>(SessionState.Loading)
    val state: StateFlow<SessionState> = _state.asStateFlow()
    val me: Me? get() = (_state.value as? SessionState.SignedIn)?.me

    /**
     * Stays empty until login is called, so passkey then sends a null email instead of a blank
     * one.
     */
    private var pendingEmail: String = ""

    suspend fun login(email: String, password: String): LoginStep {
        pendingEmail = email.trim()
        val r = api.login(LoginRequest(pendingEmail, password, device()))
        return finish(r)
    }

    suspend fun twoFactor(challenge: String, code: String?, recoveryCode: String?): LoginStep =
        finish(api.twoFactor(TwoFactorRequest(challenge, code, recoveryCode)))

    suspend fun passkey(): LoginStep {
        val options = api.passkeyOptions(PasskeyOptionsRequest(pendingEmail.takeIf { it.isNotBlank() }))
        val credential = buildJsonObject {
            put("id", "demo-credential")
            put("type", "public-key")
            put("challenge", options.challengeId)
        }
        return finish(api.passkeyVerify(PasskeyVerifyRequest(options.challengeId, credential, device())))
    }

    suspend fun forgotPassword(email: String): String =
        api.forgotPassword(ForgotPasswordRequest(email.trim())).message

    private suspend fun finish(r: LoginResult): LoginStep {
        // Both checks are needed, because a TwoFactorRequired result without a challenge falls
        // through and must carry a token, or the next line throws.
        if (r.status == LoginStatus.TwoFactorRequired && r.challenge != null) {
            return LoginStep.TwoFactor(r.challenge, pendingEmail)
        }
        val token = r.token ?: throw ApiException("NM-1008", loginFailedText(), 500)
        api.setToken(token)
        // The user from the result is used when present; otherwise me() is called, which works
        // only because the token was set on the line above.
        val me = (r.user ?: api.me()).toModel()
        save(token, me)
        accounts.setAccount(me.id)
        _state.value = SessionState.SignedIn(me)
        return LoginStep.Done
    }

    private suspend fun save(token: String, me: Me) {
        withContext(Dispatchers.IO) {
            // The session is written as JSON bytes encrypted under ALIAS, and init decrypts with
            // the same alias, so changing it makes stored sessions unreadable.
            val plain = storeJson.encodeToString(SavedSession.serializer(), SavedSession(token, me)).encodeToByteArray()
            Fs.write(file, crypto.encrypt(ALIAS, plain))
        }
    }

    suspend fun refreshMe() {
        try {
            val me = api.me().toModel()
            // The state is replaced only while still signed in, so a reply that arrives after
            // sign-out does not restore the session.
            if (_state.value is SessionState.SignedIn) _state.value = SessionState.SignedIn(me)
        } catch (e: ApiException) {
            // Only an unauthorized error clears the session; any other API error keeps it.
            if (e.unauthorized) signOutLocal()
        } catch (_: Exception) {
            // other failures keep the cached session
        }
    }

    suspend fun logout(wipeImported: Boolean) {
        // Read before signOutLocal, which replaces the state and makes me return null.
        val current = me
        // A failed server logout is ignored, so the local sign-out below still runs.
        runCatching { api.logout() }
        if (wipeImported && current != null) accounts.wipe(current.id)
        signOutLocal()
    }

    fun signOutLocal() {
        api.setToken(null)
        accounts.setAccount(null)
        // A delete failure is ignored, and the state still becomes SignedOut.
        runCatching { Fs.delete(file) }
        _state.value = SessionState.SignedOut
    }

    init {
        scope.launch {
            val saved = withContext(Dispatchers.IO) {
                // A failure in reading, decrypting or decoding gives null, which is handled the
                // same as having no file.
                runCatching {
                    if (!Fs.exists(file)) null
                    else storeJson.decodeFromString<SavedSession>(
                        crypto.decrypt(ALIAS, Fs.read(file)).decodeToString()
                    )
                }.getOrNull()
            }
            if (saved == null) {
                _state.value = SessionState.SignedOut
            } else {
                api.setToken(saved.token)
                accounts.setAccount(saved.me.id)
                _state.value = SessionState.SignedIn(saved.me)
                // The cached user is shown first and then refreshed, and an unauthorized reply
                // here signs the user out.
                refreshMe()
            }
        }
    }

    private companion object {
        const val ALIAS = "nm.session"
    }
}
