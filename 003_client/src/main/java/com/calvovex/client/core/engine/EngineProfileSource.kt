package com.calvovex.client.core.engine

import com.calvovex.client.core.api.ApiException
import com.calvovex.client.core.api.http.HttpBudget
import com.calvovex.client.core.model.toModel
import com.calvovex.client.engine.ProfileFetch
import com.calvovex.client.engine.ProfileSource

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.withContext

/** Adapts the client API's `profile` endpoint to the engine's [ProfileSource]. */
internal class EngineProfileSource(private val engine: LiveConnectionEngine) : ProfileSource {
    override suspend fun refresh(id: Long, etag: String?): ProfileFetch {
        return try {
            // Engine refreshes run under the quick HTTP budget.
            val tag = withContext(HttpBudget.Key.QUICK) {
                engine.api.profile(id, etag)
            }
            // A null result maps to NotModified, and nothing is remembered.
            if (tag == null) {
                ProfileFetch.NotModified
            } else {
                val cp = engine.toCore(tag.value)
                    ?: return ProfileFetch.Failed("parse")
                // Prefer the engine's merged view; fall back to the plain model if that fails.
                val merged = runCatching { engine.profileFetched(id.toString(), tag) }.getOrNull()
                val sp = merged ?: tag.value.toModel(etag = tag.etag)
                engine.remember(sp)
                // Replace the cached latest entry only when the new profile supersedes it.
                if (sp.supersedes(engine.latest[sp.serviceId])) engine.latest[sp.serviceId] = sp
                // Changed carries the etag the server returned, not the one passed in.
                ProfileFetch.Changed(cp, tag.etag)
            }
        } catch (e: CancellationException) {
            // Rethrown so cancellation still propagates; only ApiException becomes Failed.
            throw e
        } catch (e: ApiException) {
            ProfileFetch.Failed(e.code)
        }
    }
}
