/*
 * JVM helpers: bounded random ints from one shared SecureRandom, and regular-file checks on path
 * strings.
 */
package com.calvovex.client.engine

import java.io.File
import java.security.SecureRandom

private val rnd = SecureRandom()
fun secureRandomInt(bound: Int): Int = rnd.nextInt(bound)

fun String.isRegularFile(): Boolean = File(this).isFile
