package com.calvovex.client.engine.select

/**
 * 探测：给一个候选，测 timeoutMs 内连不连得上。
 */
interface Prober {
    /**
     * ProbeOutcome.report puts the returned ms into AttemptReport.ms.
     */
    suspend fun probe(candidate: Candidate, timeoutMs: Long): ProbeOutcome

    /**
     * TCP 安全门问询：这个 TCP 候选刚才连没连上？
     * 真可达 = true；失败 = false；拿不到结论 = null（默认）。
     */
    fun tcpReached(candidate: Candidate): Boolean? = null
}
