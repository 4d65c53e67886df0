/*
 * Names the three brand images; Logo picks LogoWhite on dark themes or when forced white.
 */
package com.calvovex.client.core.ui.components

enum class BrandArt { Logo, LogoWhite, Mark }
