package com.calvovex.client.core.update

/**
 * 업데이트 종류.
 *
 * - None     — 업데이트 없음
 * - Optional — 선택 업데이트
 * - Forced   — 강제 업데이트
 */
enum class UpdateKind { None, Optional, Forced }
