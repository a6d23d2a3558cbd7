/*
 * Maps a judgment class string to a color pair: normalizeJudgmentClass cleans the input first,
 * then a fixed table picks the spec, and any unmatched value falls to the default entry.
 */
package jp.ac.valrivex.ema.sameuraplus.ui

import androidx.compose.ui.graphics.Color

internal fun judgmentBackgroundColor(judgmentClass: String?): Color =
  judgmentColorSpec(judgmentClass).background

internal fun judgmentContentColor(judgmentClass: String?): Color =
  judgmentColorSpec(judgmentClass).content

internal fun judgmentColorSpec(judgmentClass: String?): JudgmentColorSpec =
  when (normalizeJudgmentClass(judgmentClass)) {
    "normal" -> JudgmentColorSpec(0xFF16A34A, 0xFFFFFFFF)
    "ample" -> JudgmentColorSpec(0xFF2563EB, 0xFFFFFFFF)
    "low" -> JudgmentColorSpec(0xFFFEF3C7, 0xFF78350F)
    "severe" -> JudgmentColorSpec(0xFF7E22CE, 0xFFFFFFFF)
    "caution" -> JudgmentColorSpec(0xFFFACC15, 0xFF3F2F00)
    "warning" -> JudgmentColorSpec(0xFFDC2626, 0xFFFFFFFF)
    else -> JudgmentColorSpec(0xFF6B7280, 0xFFFFFFFF)
  }

/**
 * Trims, lowercases, then strips the prefix, so " Judgment-Low " becomes "low"; null becomes
 * "unknown", and both that and an empty string hit the default color.
 */
internal fun normalizeJudgmentClass(judgmentClass: String?): String =
  judgmentClass
    ?.trim()
    ?.lowercase()
    ?.removePrefix("judgment-")
    ?: "unknown"
