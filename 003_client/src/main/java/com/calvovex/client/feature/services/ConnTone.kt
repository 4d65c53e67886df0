/*
 * Five tones a connection card can take, held in ConnCardUi.tone.
 */
package com.calvovex.client.feature.services

enum class ConnTone { Idle, Busy, On, Bad, Old }
