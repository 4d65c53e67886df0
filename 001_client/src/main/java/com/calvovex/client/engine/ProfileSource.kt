package com.calvovex.client.engine

/**
 * 연결 프로파일 데이터원.
 */
interface ProfileSource {
    /**
     * 이 서비스의 프로파일을 조회한다.
     *
     * @param etag 마지막으로 받은 ETag. 없으면 null.
     */
    suspend fun refresh(serviceId: Long, etag: String?): ProfileFetch
}
