package com.calvovex.client.feature.check

/** 接続チェック画面の表示区分. */
enum class CkState {
    /** 良好. */
    Ok,

    /** 注意. */
    Warn,

    /** 不良. */
    Bad,

    /** 注記のみ. */
    Info,

    /** 診断中. */
    Running,

    /** 未実施. */
    Waiting,
}
