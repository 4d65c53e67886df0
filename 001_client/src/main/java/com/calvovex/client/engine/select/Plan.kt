package com.calvovex.client.engine.select

import com.calvovex.client.engine.profile.SelectionRule

/** The result of planning: what to try and what was skipped. */
data class Plan(
    val candidates: List<Candidate>,
    val skipped: List<Skipped>,
    /** Selection rule, if any. */
    val rule: SelectionRule?,
)
