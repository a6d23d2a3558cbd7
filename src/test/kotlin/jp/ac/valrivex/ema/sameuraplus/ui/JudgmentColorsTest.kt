/*
 * Shows that " Judgment-Low " is normalized to "low" before the colour lookup and so gets low's
 * pair, and that an unknown class falls back to a fixed pair.
 */
package jp.ac.valrivex.ema.sameuraplus.ui

import org.junit.Assert.assertEquals
import org.junit.Test

class JudgmentColorsTest {
    @Test
    fun classesAreNormalizedAndUnknownOnesAreGray() {
        assertEquals("low", normalizeJudgmentClass(" Judgment-Low "))
        assertEquals(JudgmentColorSpec(0xFFFEF3C7, 0xFF78350F), judgmentColorSpec(" Judgment-Low "))
        assertEquals(JudgmentColorSpec(0xFF6B7280, 0xFFFFFFFF), judgmentColorSpec("flood"))
    }
}
