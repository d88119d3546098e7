package com.dalvalin.turboslavc

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.View.MeasureSpec
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start: runs MainActivity as the phone does here and saves each screen as
 * target/screen-N.png. -Dhud=true presses the HUD control, -Dpermission=deny denies the location,
 * -Dfixes=52.3:4,130:6,0 feeds GPS fixes (km/h, then an optional accuracy in m).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        // Setup runs through resume, so the permission request is out before it is answered.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (System.getProperty("hud") == "true") pressHud(activity)
        answerLocation(activity, System.getProperty("permission") != "deny")
        save(activity.window.decorView, 0)
        // Blank entries are skipped, so an unset property sends no fixes; screen 0 is before any
        // fix and fix i saves as screen i + 1.
        System.getProperty("fixes", "").split(',').filter { it.isNotBlank() }.forEachIndexed { i, fix ->
            val parts = fix.split(':')
            sendFix(activity, parts[0].toFloat(), parts.getOrNull(1)?.toFloat())
            save(activity.window.decorView, i + 1)
        }
    }

    private fun save(view: View, n: Int) {
        // 1080 x 1920 px is the configured 360 x 640 dp at xxhdpi's factor of 3.
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen-$n.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/screen-$n.png")
    }
}

/** Presses the control labelled R.string.hud, as a user's tap. */
internal fun pressHud(activity: MainActivity) {
    val found = ArrayList<View>()
    activity.window.decorView.findViewsWithText(found, activity.getString(R.string.hud), View.FIND_VIEWS_WITH_TEXT)
    // Fails the run unless exactly one view shows that text.
    found.single().performClick()
}

/** Answers the location request as a user tapping Allow or Deny. */
internal fun answerLocation(activity: MainActivity, allowed: Boolean) {
    // The grant comes before the callback so the activity's own permission check agrees with the
    // answer.
    if (allowed) shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
    val result = if (allowed) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    activity.onRequestPermissionsResult(1, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(result))
}

/** Plays the GPS receiver: a fix a second, the app asking for no more often than that. */
internal fun sendFix(activity: MainActivity, kmh: Float, accuracy: Float?) {
    // Moves the clock a second so each fix is at least the requested interval after the last.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val location = Location(LocationManager.GPS_PROVIDER)
    // Location speed is in m/s: 50 km/h is about 13.9 m/s.
    location.speed = kmh / 3.6f
    accuracy?.let { location.accuracy = it }
    location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(location)
    // Runs the callbacks posted to the main looper before the caller checks the view.
    shadowOf(Looper.getMainLooper()).idle()
}
