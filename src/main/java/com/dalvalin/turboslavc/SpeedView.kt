/*
 * Draws a speed readout in one of two layouts, chosen from hudEnabled each time onDraw runs. The
 * owning activity writes speed, accuracy, status and seconds per kilometre into the public fields,
 * then calls invalidate; the view never schedules its own repaint. Both layouts show the same
 * derived values: time per kilometre, the time a further 10 km/h would save, the speed, and a
 * status line with accuracy appended. One shared Paint is restyled before each draw call, so each
 * step sets the colour, size, style or shader it relies on.
 */
package com.dalvalin.turboslavc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.view.View
import java.util.Locale
import kotlin.math.roundToInt

internal class SpeedView(context: Context) : View(context) {
    /**
     * Layout sizes are written in dp and multiplied by this to get pixels, e.g. 24 dp at density
     * 2.0 → 48 px.
     */
    private val density = resources.displayMetrics.density
    private val ink = Color.rgb(41, 72, 63)
    private val muted = Color.rgb(99, 120, 113)
    private val paper = Color.rgb(248, 244, 234)
    private val paperSoft = Color.rgb(255, 253, 247)
    private val mint = Color.rgb(203, 231, 215)
    private val sage = Color.rgb(184, 209, 189)
    /**
     * Shared by every draw step, so shader, style, alignment and shadow settings carry over to the
     * next step unless reset.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var speedKmh: Float = 0f
    var accuracyMeters: Float? = null
    var gpsStatus: String = "GPS: iščem signal …"
    /**
     * While null, both layouts show a dash instead of a duration.
     */
    var secondsPerKm: Float? = null
    var hudEnabled: Boolean = false

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (hudEnabled) drawHud(canvas) else drawNormal(canvas)
    }

    private fun drawNormal(canvas: Canvas) {
        canvas.drawColor(paper)
        // Two radial glows are painted over the flat background, each fading to alpha 0 at its
        // radius; this first one is centred near the top-right corner with a radius of 58% of the
        // width.
        paint.shader = RadialGradient(
            width * 0.86f,
            height * 0.10f,
            width * 0.58f,
            Color.argb(175, Color.red(sage), Color.green(sage), Color.blue(sage)),
            Color.argb(0, Color.red(sage), Color.green(sage), Color.blue(sage)),
            Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        paint.shader = RadialGradient(
            0f,
            height * 0.38f,
            width * 0.50f,
            Color.argb(190, Color.red(mint), Color.green(mint), Color.blue(mint)),
            Color.argb(0, Color.red(mint), Color.green(mint), Color.blue(mint)),
            Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        // Cleared so that later fills and text use paint.color rather than the last gradient.
        paint.shader = null

        val pad = 24f * density
        paint.color = ink
        paint.typeface = Typeface.create("sans-serif-black", Typeface.BOLD)
        paint.textSize = 29f * density
        canvas.drawText("Turboslavc", pad, 48f * density, paint)

        paint.color = ink
        paint.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        paint.textSize = 17f * density
        canvas.drawText("Aplikacija, ki ti pove,", pad, 77f * density, paint)
        canvas.drawText("zakaj je divjanje brez veze.", pad, 100f * density, paint)

        // The card spans the width minus padding and stops 78 dp above the bottom; the fixed dp
        // offsets inside it are measured from its top.
        val cardRect = RectF(pad, 140f * density, width - pad, height - 78f * density)
        paint.color = paperSoft
        paint.setShadowLayer(18f * density, 0f, 8f * density, Color.argb(26, 83, 94, 83))
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
        canvas.drawRoundRect(cardRect, 28f * density, 28f * density, paint)
        // Cleared right after the card so the shadow does not fall on the text and shapes drawn
        // next.
        paint.clearShadowLayer()

        drawCentered(canvas, "ČAS NA KILOMETER", cardRect.centerX(), cardRect.top + 36f * density, 13f, muted, bold = true)
        val spkText = secondsPerKm?.let { formatDurationSeconds(it.toDouble()) } ?: "—"
        // The font shrinks as the text gets longer, following formatDurationSeconds' thresholds:
        // above 3000 s (three units) 42, above 60 s (two units) 56, otherwise 78. A null value
        // falls through to 78 for the dash.
        val spkSize = when {
            (secondsPerKm ?: 0f) > 60 * 50 -> 42f
            (secondsPerKm ?: 0f) > 60 -> 56f
            else -> 78f
        }
        drawCentered(canvas, spkText, cardRect.centerX(), cardRect.top + 137f * density, spkSize, ink, bold = true)

        val savingRect = RectF(
            cardRect.left + 22f * density,
            cardRect.top + 188f * density,
            cardRect.right - 22f * density,
            cardRect.top + 243f * density
        )
        paint.color = mint
        canvas.drawRoundRect(savingRect, 16f * density, 16f * density, paint)
        val saving = timeSavingSeconds()
        drawCentered(
            canvas,
            if (saving == null) "Prihranka še ni mogoče izračunati" else "+10 km/h skrajša čas/km za ${formatDurationSeconds(saving.toDouble())}",
            savingRect.centerX(),
            savingRect.top + 22f * density,
            13f,
            ink,
            bold = true
        )
        drawCentered(canvas, "Pri višjih hitrostih je učinek vse manjši.", savingRect.centerX(), savingRect.top + 43f * density, 12f, muted, bold = false)

        paint.color = 0x2E344B46
        paint.strokeWidth = density
        canvas.drawLine(cardRect.left + 24f * density, cardRect.top + 264f * density, cardRect.right - 24f * density, cardRect.top + 264f * density, paint)

        drawCentered(canvas, formatSpeed(), cardRect.centerX(), cardRect.top + 329f * density, 44f, ink, bold = true)
        drawCentered(canvas, "km/h", cardRect.centerX(), cardRect.top + 355f * density, 16f, muted, bold = false)

        drawCentered(canvas, buildStatus(), cardRect.centerX(), cardRect.bottom - 24f * density, 13f, muted, bold = false)
    }

    private fun drawHud(canvas: Canvas) {
        canvas.drawColor(Color.BLACK)
        // Paired with restore at the end of drawHud, so the mirroring scale applies only to HUD
        // drawing and not to later frames.
        canvas.save()
        // Zrcaljenje za heads-up prikaz.
        canvas.scale(-1f, 1f, width / 2f, height / 2f)

        val spkParts = secondsPerKm?.let { durationParts(it.toDouble()) } ?: listOf("—")
        // Branches on how many units durationParts returned: three rows at 48 sp, two at 68 sp, or
        // one large value (including the dash) at 112 sp. Each stack sits above the label at 43%
        // of the height.
        when (spkParts.size) {
            3 -> {
                drawCentered(canvas, spkParts[0], width / 2f, height * 0.25f, 48f, Color.WHITE, bold = true)
                drawCentered(canvas, spkParts[1], width / 2f, height * 0.32f, 48f, Color.WHITE, bold = true)
                drawCentered(canvas, spkParts[2], width / 2f, height * 0.39f, 48f, Color.WHITE, bold = true)
            }
            2 -> {
                drawCentered(canvas, spkParts[0], width / 2f, height * 0.29f, 68f, Color.WHITE, bold = true)
                drawCentered(canvas, spkParts[1], width / 2f, height * 0.38f, 68f, Color.WHITE, bold = true)
            }
            else -> drawCentered(canvas, spkParts[0], width / 2f, height * 0.34f, 112f, Color.WHITE, bold = true)
        }
        drawCentered(canvas, "čas na kilometer", width / 2f, height * 0.43f, 23f, Color.LTGRAY, bold = false)

        val savingCard = RectF(24f * density, height * 0.48f, width - 24f * density, height * 0.58f)
        // The card is filled, then outlined in mint using the same rect. Style is set back to FILL
        // because drawCentered does not reset it, and text would otherwise be drawn as outlines.
        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(20, 38, 33)
        canvas.drawRoundRect(savingCard, 14f * density, 14f * density, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1.5f * density
        paint.color = mint
        canvas.drawRoundRect(savingCard, 14f * density, 14f * density, paint)
        paint.style = Paint.Style.FILL

        val saving = timeSavingSeconds()
        drawCentered(canvas, "+10 km/h skrajša čas/km", savingCard.centerX(), savingCard.centerY() - 5f * density, 14f, mint, bold = true)
        drawCentered(
            canvas,
            if (saving == null) "izračun še ni mogoč" else "za ${formatDurationSeconds(saving.toDouble())}",
            savingCard.centerX(),
            savingCard.centerY() + 15f * density,
            14f,
            mint,
            bold = true
        )

        drawCentered(canvas, formatSpeed(), width / 2f, height * 0.72f, 64f, Color.WHITE, bold = true)
        drawCentered(canvas, "km/h", width / 2f, height * 0.78f, 20f, Color.LTGRAY, bold = false)
        drawCentered(canvas, buildStatus(), width / 2f, height * 0.88f, 14f, mint, bold = false)
        canvas.restore()
    }

    /**
     * Subtracts the time per km at v+10 from the time at v. E.g. at 50 km/h: 72 s − 60 s = 12 s;
     * at 100 km/h: 36 s − 32.73 s ≈ 3.27 s, so the gain shrinks as speed rises.
     */
    private fun timeSavingSeconds(): Float? {
        if (speedKmh < 1f) return null
        return 3600f / speedKmh - 3600f / (speedKmh + 10f)
    }

    /**
     * The sl-SI locale gives a comma decimal separator, e.g. 36.04 → "36,0".
     */
    private fun formatSpeed(): String = String.format(Locale("sl", "SI"), "%.1f", speedKmh)

    /**
     * Accuracy is rounded to whole metres and appended only when present, e.g. 4.6 → "  •  ±5 m".
     */
    private fun buildStatus(): String = gpsStatus + (accuracyMeters?.let { "  •  ±${it.roundToInt()} m" } ?: "")

    /**
     * The size is multiplied by display density only. Alignment is put back to LEFT afterwards
     * because drawNormal's title and subtitle are drawn left-aligned at the padding.
     */
    private fun drawCentered(canvas: Canvas, text: String, cx: Float, baselineY: Float, sp: Float, color: Int, bold: Boolean) {
        paint.color = color
        paint.textSize = sp * density
        paint.typeface = Typeface.create("sans-serif", if (bold) Typeface.BOLD else Typeface.NORMAL)
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(text, cx, baselineY, paint)
        paint.textAlign = Paint.Align.LEFT
    }
}
