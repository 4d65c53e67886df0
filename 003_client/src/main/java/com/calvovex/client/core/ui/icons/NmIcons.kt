/*
 * Builds the app's icon vectors from NmIcon path strings and caches each result by its icon and
 * stroke pair. Callers go only through vector(), which holds cacheLock while reading and filling
 * the cache.
 */
package com.calvovex.client.core.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * Набор иконок приложения: пути в сетке 24x24 собираются в [ImageVector]
 * и кешируются по паре (иконка, толщина штриха).
 */
object NmIcons {
    fun vector(icon: NmIcon, stroke: Float = 2f): ImageVector {
        synchronized(cacheLock) {
            // Старшие 32 бита — порядковый номер иконки, младшие — биты толщины штриха.
            val key = (icon.ordinal.toLong() shl 32) or (stroke.toRawBits().toLong() and 0xFFFFFFFFL)
            // The vector is built only on a cache miss. Nothing is ever evicted, so each distinct
            // stroke value adds a lasting entry.
            return cache.getOrPut(key) { build(icon, stroke) }
        }
    }

    private val cache = HashMap<Long, ImageVector>()
    private val cacheLock = Any()

    private fun build(icon: NmIcon, stroke: Float): ImageVector {
        val builder = ImageVector.Builder(
            name = icon.name,
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        for (d in icon.paths) {
            // Filled icons ignore the stroke width, but the key still includes it, so every stroke
            // value gets its own copy.
            if (icon.filled) {
                // Black is only a base color, because the Icon tint recolors the whole vector.
                builder.addPath(pathData = addPathNodes(d), fill = SolidColor(Color.Black))
            } else {
                builder.addPath(
                    pathData = addPathNodes(d),
                    fill = null,
                    stroke = SolidColor(Color.Black),
                    strokeLineWidth = stroke,
                    strokeLineCap = StrokeCap.Round,
                    strokeLineJoin = StrokeJoin.Round,
                )
            }
        }
        return builder.build()
    }
}
