package com.calvovex.client.importer.form

/**
 * Карта видимости полей — список полей «основные» и «расширенные».
 */
data class FormLayout(val main: List<FormField>, val advanced: List<FormField>)
