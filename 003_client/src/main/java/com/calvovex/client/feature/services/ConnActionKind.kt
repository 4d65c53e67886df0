/*
 * Names the six kinds of action that a ConnAction button can carry.
 */
package com.calvovex.client.feature.services

enum class ConnActionKind { Connect, Cancel, Check, Disconnect, Retry, CheckAndReport }
