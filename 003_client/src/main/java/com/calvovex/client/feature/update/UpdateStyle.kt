/*
 * Fixed set of four update styles, with ordinals in declaration order starting at Install.
 */
package com.calvovex.client.feature.update

enum class UpdateStyle {
    Install,
    Download,
    Store,
    Link,
}
