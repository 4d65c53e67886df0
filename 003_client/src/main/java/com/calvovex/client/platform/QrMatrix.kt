/*
 * Square QR module grid; at size 21, get(2, 1) reads dark[23].
 */
package com.calvovex.client.platform

/**
 * 纯真值矩阵，按行存放：dark[y * size + x]。
 */
class QrMatrix(val size: Int, val dark: BooleanArray) {
    operator fun get(x: Int, y: Int): Boolean = dark[y * size + x]
}
