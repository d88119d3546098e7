/*
 * Hosts a full-screen SpeedView with a HUD toggle button in its top-right corner. It pushes each
 * GPS fix into the view's public fields and then invalidates the view so it redraws. Location
 * updates are requested in onResume, or once permission is granted, and removed in onPause, so
 * fixes arrive only while the activity is in the foreground. A refused permission puts an
 * explanation string in place of the view's status line. Two top-level helpers turn a number of
 * seconds into text, either as one string or as separate units.
 */
package com.dalvalin.turboslavc

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
import kotlin.math.roundToInt

/**
 * Shows the SpeedView with a HUD switch over it and feeds it the GPS fixes while on screen.
 */
class MainActivity : Activity(), LocationListener {
    internal lateinit var speedView: SpeedView
    private lateinit var locationManager: LocationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        speedView = SpeedView(this)
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        val hud = Button(this)
        hud.setText(R.string.hud)
        // Flipping the flag does not repaint by itself; invalidate schedules onDraw, which picks
        // drawHud or drawNormal from the flag.
        hud.setOnClickListener {
            speedView.hudEnabled = !speedView.hudEnabled
            speedView.invalidate()
        }
        val root = FrameLayout(this)
        root.addView(speedView)
        root.addView(hud, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setContentView(root)
        // onResume still runs after this, but startUpdates finds no permission and does nothing,
        // so onRequestPermissionsResult is what starts updates once the user grants access.
        if (checkSelfPermission(ACCESS_FINE_LOCATION) != PERMISSION_GRANTED) {
            requestPermissions(arrayOf(ACCESS_FINE_LOCATION), LOCATION_REQUEST)
        }
    }

    override fun onResume() {
        super.onResume()
        startUpdates()
    }

    override fun onPause() {
        locationManager.removeUpdates(this)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty grantResults (a cancelled request) counts as refused, because firstOrNull then
        // yields null; requestCode is not checked.
        if (grantResults.firstOrNull() == PERMISSION_GRANTED) {
            startUpdates()
        } else {
            speedView.gpsStatus = getString(R.string.location_permission_explanation)
            speedView.invalidate()
        }
    }

    /**
     * Registration is skipped silently without permission. The 1000 ms minimum time and 0 m
     * minimum distance ask for a fix about once a second even when standing still.
     */
    private fun startUpdates() {
        if (checkSelfPermission(ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this)
        }
    }

    override fun onLocationChanged(location: Location) {
        // Location.speed is in m/s, so 3.6 converts it to km/h, e.g. 10 m/s → 36 km/h.
        val kmh = location.speed * 3.6f
        speedView.speedKmh = kmh
        // A fix without accuracy sets null, which removes the ± part from the status line instead
        // of keeping the previous value.
        speedView.accuracyMeters = if (location.hasAccuracy()) location.accuracy else null
        speedView.gpsStatus = "GPS: signal je ujet"
        // Below 1 km/h, like timeSavingSeconds, the time per km would be huge or infinite.
        speedView.secondsPerKm = if (kmh < 1f) null else 3600f / kmh
        speedView.invalidate()
    }

    private companion object {
        const val LOCATION_REQUEST = 1
    }
}

/**
 * Rounds to whole seconds, clamps negatives to 0, then picks a format by size: above 3000 s hours,
 * minutes and seconds; above 60 s minutes and seconds; otherwise seconds only. E.g. 3725.4 → "1 h
 * 2 min 5 s", 125 → "2 min 5 s", 60 → "60 s".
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
 * Uses the same rounding and thresholds as formatDurationSeconds, but returns each unit as its own
 * element, so drawHud can stack them and pick a layout from the list size (1 to 3).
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
