package com.calvovex.client.feature.config.ui

/** Leading control of a row. */
enum class RowLead { Radio, Checkbox, None }
