package com.dalvalin.turboslavc

import kotlin.math.roundToInt

/**
 * Rounds to whole seconds and clamps negatives to 0. Above 50 minutes hours are shown, e.g. 3725
 * -> "1 h 2 min 5 s"; 61..3000 shows total minutes, e.g. 125 -> "2 min 5 s".
 */
internal fun formatDurationSeconds(value: Double): String {
    val total = value.roundToInt().coerceAtLeast(0)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return when {
        total > 60 * 50 -> "${h} h ${m} min ${s} s"
        total > 60 -> "${total / 60} min ${s} s"
        else -> "$total s"
    }
}

/**
 * Same thresholds as formatDurationSeconds, split into one string per unit so the HUD can stack
 * them; list size is 1, 2 or 3.
 */
internal fun durationParts(value: Double): List<String> {
    val total = value.roundToInt().coerceAtLeast(0)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return when {
        total > 60 * 50 -> listOf("${h} h", "${m} min", "${s} s")
        total > 60 -> listOf("${total / 60} min", "${s} s")
        else -> listOf("$total s")
    }
}
