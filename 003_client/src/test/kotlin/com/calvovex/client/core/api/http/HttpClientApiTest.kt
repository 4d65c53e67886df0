/*
 * Drives the HTTP client against ApiStub from login to conditional fetches, then checks how error
 * replies surface. The first test logs in, gets a two-factor challenge, completes it, and sets the
 * returned token on the client. It then reads the account, the service list and a profile. The
 * second test checks that failed calls throw ApiException carrying status, error key and code, and
 * that each one is also passed to http.onError in the order it happened.
 */
package com.calvovex.client.core.api.http

import com.calvovex.client.ApiStub
import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.contract.ErrorKey
import com.calvovex.client.core.api.contract.LoginRequest
import com.calvovex.client.core.api.contract.LoginStatus
import com.calvovex.client.core.api.contract.TwoFactorRequest
import com.calvovex.client.testDevice
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class HttpClientApiTest {
    @Test
    fun signsInWithTwoFactorListsServicesAndRevalidatesProfile() = runBlocking {
        ApiStub().use { stub ->
            val api = stub.api()
            val first = api.login(LoginRequest("demo@example.test", "demo-pass-1", testDevice))
            assertEquals(LoginStatus.TwoFactorRequired, first.status)
            val done = api.twoFactor(TwoFactorRequest(first.challenge!!, code = "246810"))
            assertEquals(LoginStatus.Ok, done.status)
            // Later calls authenticate only once this token is set; in the second test, me()
            // without it fails as Unauthenticated.
            api.setToken(done.token)
            assertEquals(1001L, api.me().id)

            val list = api.services()
            assertEquals(listOf(42816L, 42803L), list.data.map { it.id })
            val profile = assertNotNull(api.profile(42816))
            assertEquals(42816L, profile.value.serviceId)
            val etag = assertNotNull(profile.etag)
            // The ETag from the first fetch is sent back, so the stub answers 304 and profile()
            // returns null instead of a new value.
            assertNull(api.profile(42816, etag)) // 304
        }
    }

    @Test
    fun turnsErrorRepliesIntoApiException() = runBlocking {
        ApiStub().use { stub ->
            val api = stub.api()
            val seen = mutableListOf<ApiException>()
            api.http.onError = { seen += it }

            val bad = assertFailsWith<ApiException> {
                api.login(LoginRequest("demo@example.test", "wrong", testDevice))
            }
            assertEquals(401, bad.status)
            assertEquals(ErrorKey.InvalidCredentials, bad.error)
            assertEquals("NM-1002", bad.code)
            // A 401 for wrong credentials is not flagged unauthorized; only the missing-token case
            // below is.
            assertFalse(bad.unauthorized)

            val noToken = assertFailsWith<ApiException> { api.me() }
            assertEquals(ErrorKey.Unauthenticated, noToken.error)
            assertTrue(noToken.unauthorized)
            // The hook saw exactly the two thrown exceptions, in call order.
            assertEquals(listOf(bad, noToken), seen)
        }
    }
}
