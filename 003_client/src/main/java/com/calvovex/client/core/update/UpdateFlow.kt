package com.calvovex.client.core.update

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 다운로드 → 검증 → 설치 + 진행률.
 *
 * 도메인([verify]·[installer]·[download]) 주입. 단일 flow(잡 1개).
 */
class UpdateFlow(
    private val scope: CoroutineScope,
    private val io: CoroutineDispatcher,
    private val download: suspend (Release, (DownloadProgress) -> Unit) -> DownloadResult,
    private val verify: (PartialFile, Release) -> VerifyResult,
    private val installer: InstallPort,
) {
    private val _step = MutableStateFlow<UpdateStep>(UpdateStep.Idle)
    val step: StateFlow<UpdateStep> = _step.asStateFlow()

    private var job: Job? = null
    private var ready: PartialFile? = null   // NeedPermission 후 권한 부여→onResumed 자동 재진입용 보존

    fun start(release: Release?) {
        // Only one job runs at a time. A start call made while a job is active is ignored.
        if (job?.isActive == true) return
        if (release == null) {
            _step.value = UpdateStep.Failed(UpdateFailure.NoUrl)
            return
        }
        val prev = job
        job = scope.launch {
            try {
                // Wait for a cancelled earlier job to finish its cleanup before starting.
                prev?.join()
                _step.value = UpdateStep.Downloading(null)
                val r = download(release) { p -> _step.value = UpdateStep.Downloading(p) }
                when (r) {
                    is DownloadResult.Failed -> {
                        _step.value = UpdateStep.Failed(failureOf(r.error))
                        return@launch
                    }
                    is DownloadResult.Done -> {
                        val file = r.file
                        _step.value = UpdateStep.Verifying
                        val v = withContext(io) { verify(file, release) }
                        if (v != VerifyResult.Ok) {
                            // Delete a file that failed verification so that no unverified file is
                            // left behind.
                            withContext(io) { file.delete() }
                            _step.value = UpdateStep.Failed(failureOf(v))
                            return@launch
                        }
                        // Keep the verified file so that onResumed can install it after permission
                        // is granted, without downloading it again.
                        ready = file
                        install(file)
                    }
                }
            } catch (e: CancellationException) {
                // 취소 시 Idle 로 되돌리고 취소는 그대로 전파
                _step.value = UpdateStep.Idle
                // Rethrow so that the cancellation still reaches the scope.
                throw e
            }
        }
    }

    /**
     * 설치 권한 설정에서 복귀 시 호출 — 권한 허용됐으면 자동 설치 재진입.
     * NeedPermission 상태가 아니거나 잡 활성 시 무시.
     */
    fun onResumed() {
        val file = ready ?: return
        val s = _step.value
        if (s != UpdateStep.NeedPermission) return
        if (job?.isActive == true) return
        // If permission is still not granted, the state stays NeedPermission and the next resume
        // tries again.
        if (!installer.canInstall()) return   // 아직 미허용
        job = scope.launch { install(file) }
    }

    /** 설치 허용 설정 화면을 연다. 복귀 후 재진입: [onResumed]. */
    fun openSettings() {
        installer.openInstallSettings()
    }

    fun cancel() {
        job?.cancel()
        // The cancelled job is kept so that start can wait for it to finish.
        _step.value = UpdateStep.Idle
    }

    /** 잡이 끝났고 Failed/Simulated 면 Idle 로 되돌려 재시작 가능하게 한다. */
    fun resetIfDone() {
        if (job?.isActive == true) return
        val s = _step.value
        // NeedPermission is not reset here, so onResumed can still pick it up.
        if (s is UpdateStep.Failed || s == UpdateStep.Simulated) _step.value = UpdateStep.Idle
    }

    private suspend fun install(file: PartialFile) {
        // 사전 가드 → NeedPermission + 즉시 설정 오픈. 자동 재진입은 onResumed가 처리.
        if (!installer.canInstall()) {
            _step.value = UpdateStep.NeedPermission
            // Return right after opening settings. The job then ends, so onResumed passes its
            // isActive check.
            installer.openInstallSettings()
            return
        }
        _step.value = UpdateStep.Installing
        val out = installer.install(file.path)
        _step.value = when (out) {
            InstallOutcome.Success -> UpdateStep.Idle
            InstallOutcome.Cancelled -> UpdateStep.Failed(UpdateFailure.Cancelled)
            is InstallOutcome.Failed -> UpdateStep.Failed(UpdateFailure.InstallFailed)
            InstallOutcome.Simulated -> UpdateStep.Simulated
        }
    }

    companion object {
        /** 다운로드 에러 → 사용자 실패 사유. */
        fun failureOf(e: DownloadError): UpdateFailure = when (e) {
            DownloadError.Network -> UpdateFailure.Network
            DownloadError.Http -> UpdateFailure.Server
            DownloadError.Storage -> UpdateFailure.Storage
            // An oversized download is shown to the user as a corrupt file.
            DownloadError.TooLarge -> UpdateFailure.Corrupt
        }

        /**
         * 검증 결과 → 사용자 실패 사유 (내부 사유(해시/서명)는 뭉뚱그림).
         * Ok → InstallFailed 로 대체.
         */
        fun failureOf(v: VerifyResult): UpdateFailure = when (v) {
            // start handles Ok before it gets here. The branch is kept only so the when is
            // exhaustive.
            VerifyResult.Ok -> UpdateFailure.InstallFailed
            is VerifyResult.SizeMismatch, VerifyResult.HashMismatch, VerifyResult.NotAnApk -> UpdateFailure.Corrupt
            is VerifyResult.WrongPackage, VerifyResult.SignatureMismatch -> UpdateFailure.NotOurs
            is VerifyResult.NotNewer -> UpdateFailure.NotNewer
        }
    }
}
