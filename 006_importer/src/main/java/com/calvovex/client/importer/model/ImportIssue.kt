package com.calvovex.client.importer.model

/** A single import issue, carrying a `where` context and a reason. */
data class ImportIssue(
    val where: String, // e.g. "第 3 行" / "第 2 个节点"
    val subject: String?, // the raw string or node name related to the issue, if any
    val code: IssueCode, // machine-readable issue code
    val reason: String, // human-readable reason
    val subjectIsCode: Boolean = false, // subject is a machine-readable code rather than raw text
    val url: String? = null, // URL of the source, if any
) {
    /** Plain text: "{where} {subject}：{reason}" ("{where}：{reason}" when subject is null or empty). */
    fun text(): String = buildString {
        append(where)
        // A null or empty subject is dropped together with its space.
        if (!subject.isNullOrEmpty()) append(' ').append(subject)
        append('：').append(reason)
    }
}
