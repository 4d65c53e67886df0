package com.calvovex.client.engine

import com.calvovex.client.engine.profile.ConnectProfile

/**
 * [ProfileSource.refresh] 결과.
 * - [Changed]     — 새 프로파일과 그 ETag.
 * - [NotModified] — 변경 없음.
 * - [Failed]      — 실패(사유 문구만).
 */
sealed interface ProfileFetch {
    /**
     * The etag may be null; a later refresh then passes no previous ETag.
     */
    data class Changed(val profile: ConnectProfile, val etag: String?) : ProfileFetch
    data object NotModified : ProfileFetch
    data class Failed(val message: String) : ProfileFetch
}
