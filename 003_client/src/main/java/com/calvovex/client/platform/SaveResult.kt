package com.calvovex.client.platform

/** 一次"呈现到文件"的结局：已保存、被用户取消、失败。 */
enum class SaveResult { Saved, Cancelled, Failed }
