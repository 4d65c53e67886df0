package com.calvovex.client.core.ui.icons

// Вся графика иконок отсутствует: каждая иконка — заглушка из одной залитой фигуры
// (круг; у Spin — квадрат, чтобы вращение было видно). Пути в сетке 24x24.
private const val DOT = "M12 4a8 8 0 1 1 0 16a8 8 0 1 1 0 -16Z"
private const val SQUARE = "M6 6h12v12h-12Z"

/** Icons the code names; [paths] is their art, [filled] draws it filled instead of stroked. */
enum class NmIcon(val paths: List<String> = listOf(DOT), val filled: Boolean = true) {
    Alert,
    Back,
    Badc,
    Camera,
    Check,
    Clipboard,
    Clock,
    Copy,
    Down,
    Download,
    Ext,
    Eye,
    Eyeoff,
    File,
    Gauge,
    Gear,
    Globe,
    Grid,
    Image,
    Info,
    Key,
    Keyboard,
    Layers,
    Link,
    Lock,
    Minus,
    More,
    Msg,
    Network,
    Okc,
    Pencil,
    Plus,
    Power,
    Pulse,
    Qr,
    Refresh,
    Right,
    Route,
    Rss,
    Search,
    Send,
    Share,
    Shield,
    Sort,
    Spin(listOf(SQUARE)),
    Trash,
    Up,
    User,
    X,
    Zap,
}

/** Glyph names the config screens use, each drawn as one of the icons above. */
enum class NmGlyph(val icon: NmIcon) {
    Drag(NmIcon.Grid),
}
