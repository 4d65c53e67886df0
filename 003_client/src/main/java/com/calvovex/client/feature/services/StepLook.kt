/*
 * Gives the four marks that a StepLine's look can show for a resolution step.
 */
package com.calvovex.client.feature.services

enum class StepLook { Done, Run, Wait, Fail }
