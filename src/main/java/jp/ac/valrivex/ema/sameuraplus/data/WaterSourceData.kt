/*
 * Immutable value holding one named water source's readings and an as-of text.
 */
package jp.ac.valrivex.ema.sameuraplus.data

data class WaterSourceData(
    val name: String,
    val current: Double,
    val weight: Double,
    val normal: Double,
    val normalRatio: Double,
    val asOf: String,
)
