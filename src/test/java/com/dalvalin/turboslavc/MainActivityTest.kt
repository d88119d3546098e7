/*
 * Robolectric tests for MainActivity, each run on a freshly set-up activity, driven through the
 * shared helpers answerLocation, sendFix and pressHud. They check what reaches the speed view and
 * whether the shadow LocationManager holds GPS requests across pause and resume. They also check
 * that every R id resolves to its packaged resource, and how durations are formatted.
 */
package com.dalvalin.turboslavc

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance per test, so every test starts from its own created and resumed
     * activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val gps = shadowOf(activity.getSystemService(LocationManager::class.java))

    @Test
    fun startShowsSpeedViewAndAsksForLocation() {
        assertTrue(activity.speedView.isShown)
        // The permission request is already recorded because setup() runs it before any test body.
        assertEquals(listOf(ACCESS_FINE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun everyIdInRNamesItsPackagedResource() {
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                // Fields of R's nested classes are static ints, so no receiver is needed.
                val id = field.getInt(null)
                assertEquals(type.simpleName, activity.resources.getResourceTypeName(id))
                // R field names use '_' where resource names may contain '.', e.g. a style named
                // A.B becomes A_B.
                assertEquals(field.name, activity.resources.getResourceEntryName(id).replace('.', '_'))
            }
        }
    }

    @Test
    fun allowedFixesReachTheViewWhileOnScreen() {
        answerLocation(activity, true)
        sendFix(activity, 50f, 4f)
        assertEquals(50f, activity.speedView.speedKmh, 0.01f)
        // Pace is 3600 / speed: 3600 / 50 km/h = 72 s per km.
        assertEquals(72f, activity.speedView.secondsPerKm!!, 0.01f)
        assertEquals(4f, activity.speedView.accuracyMeters)
        // A zero speed with no accuracy must clear both pace and accuracy rather than leave the
        // previous fix's values.
        sendFix(activity, 0f, null)
        assertNull(activity.speedView.secondsPerKm)
        assertNull(activity.speedView.accuracyMeters)

        controller.pause()
        assertTrue(gps.getLocationRequests(GPS_PROVIDER).isEmpty())
        controller.resume()
        assertFalse(gps.getLocationRequests(GPS_PROVIDER).isEmpty())
    }

    @Test
    fun deniedShowsExplanationAndAsksNoUpdates() {
        answerLocation(activity, false)
        // Resuming after a denial must still register no GPS updates.
        controller.pause().resume()
        assertEquals(activity.getString(R.string.location_permission_explanation), activity.speedView.gpsStatus)
        assertTrue(gps.getLocationRequests(GPS_PROVIDER).isEmpty())
    }

    @Test
    fun hudControlSwitchesHudOnAndOff() {
        pressHud(activity)
        assertTrue(activity.speedView.hudEnabled)
        pressHud(activity)
        assertFalse(activity.speedView.hudEnabled)
    }

    @Test
    fun formatDurationSecondsRoundsClampsAndSwitchesUnits() {
        assertEquals("60 s", formatDurationSeconds(59.5))
        assertEquals("59 s", formatDurationSeconds(59.4))
        assertEquals("0 s", formatDurationSeconds(-5.0))
        assertEquals("60 s", formatDurationSeconds(60.0))
        assertEquals("1 min 1 s", formatDurationSeconds(61.0))
        assertEquals("50 min 0 s", formatDurationSeconds(3000.0))
        // Hours are shown only beyond 3000 s, so 3001 s starts at "0 h".
        assertEquals("0 h 50 min 1 s", formatDurationSeconds(3001.0))
    }

    @Test
    fun durationPartsSplitsAtTheSameBounds() {
        // These bounds match formatDurationSeconds, whose output equals these parts joined by
        // spaces.
        assertEquals(listOf("60 s"), durationParts(60.0))
        assertEquals(listOf("1 min", "1 s"), durationParts(61.0))
        assertEquals(listOf("50 min", "0 s"), durationParts(3000.0))
        assertEquals(listOf("0 h", "50 min", "1 s"), durationParts(3001.0))
    }
}
