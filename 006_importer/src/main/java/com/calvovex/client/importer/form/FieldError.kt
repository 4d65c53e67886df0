package com.calvovex.client.importer.form

/** Ошибка поля формы. */
data class FieldError(val field: FormField, val message: String)
