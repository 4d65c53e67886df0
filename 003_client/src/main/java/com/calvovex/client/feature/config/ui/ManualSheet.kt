/*
 * Names which sheet the manual form opens: the protocol choice, or the options for one field.
 */
package com.calvovex.client.feature.config.ui

import com.calvovex.client.importer.form.FormField

/** 手动配置的弹层：协议选择，或某个字段的选项选择。 */
internal sealed interface ManualSheet {
    data object Protocols : ManualSheet
    data class Pick(val field: FormField) : ManualSheet
}
