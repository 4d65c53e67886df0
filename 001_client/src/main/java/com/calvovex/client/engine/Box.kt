package com.calvovex.client.engine

/**
 * A mutable cell shared between threads; the value is volatile so a write on
 * one thread is seen by reads on another.
 */
internal class Box<T>(@Volatile var value: T)
