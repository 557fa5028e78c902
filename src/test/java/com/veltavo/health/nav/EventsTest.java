/*
 * Drives view 501 of apps/events.xml: a view timer that a Cancel button stops, view and block
 * refresh buttons that redraw text from dictionary values, and accelerometer events that fire turn
 * and shake scripts. Before each test a shadow accelerometer is added to the SensorManager, so the
 * view can listen to it, and the timer key is set empty, so an earlier expiry cannot leak in. The
 * scripts report by writing dictionary keys, which are read back after idling the main looper.
 */
package com.veltavo.health.nav;

import static com.veltavo.health.nav.NavigationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.managers.DictMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** View timers, refreshes and sensor events (apps/events.xml). */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private static final String APP = "src/test/resources/apps/events.xml";
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void accelerometer() {
        SensorManager manager = (SensorManager) AppResource.getInstance().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        // ShadowSensor.newInstance builds an accelerometer, which the shadow manager then reports
        // as available.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        DictMgr.getInstance().setDictValue("timer", "");
    }

    @Test
    public void viewTimerExpiresUnlessCancelled() throws Exception {
        AppViewControllerActivity view = TestApp.show(APP, "501");
        tap(view, "Start");
        tap(view, "Cancel");
        // The test waits 800 ms of real time and then idles; the timer is expected to fall due
        // within that time, so the first round shows that Cancel stopped it.
        Thread.sleep(800);
        TestApp.idle();
        assertEquals("", DictMgr.getInstance().getDictValueForKey("timer"));

        tap(view, "Start");
        Thread.sleep(800);
        TestApp.idle();
        assertEquals("expired", DictMgr.getInstance().getDictValueForKey("timer"));
    }

    @Test
    public void viewAndBlockRefreshRedrawWithTheNewValues() throws Exception {
        AppViewControllerActivity view = TestApp.show(APP, "501");
        // count is changed before each tap, so the text changes only if the refresh reads the
        // value again.
        DictMgr.getInstance().setDictValue("count", "1");
        tap(view, "View");
        assertTrue(StartApp.visibleText(view.findViewById(5011)).contains("Count 1"));

        DictMgr.getInstance().setDictValue("count", "2");
        tap(view, "Block");
        assertTrue(StartApp.visibleText(view.findViewById(5011)).contains("Count 2"));
    }

    @Test
    public void shakingAndTurningTheDeviceFireTheirEvents() throws Exception {
        TestApp.show(APP, "501");
        // Worked: (9.8, 0, 0) puts gravity along x, a turn without a jolt, so turned is set and
        // shaken stays null; (30, 20, 9.8) is sharp enough to set shaken.
        sensors.sendSensorEventToListeners(accel(9.8f, 0, 0));
        TestApp.idle();
        assertEquals("yes", DictMgr.getInstance().getDictValueForKey("turned"));
        assertNull(DictMgr.getInstance().getDictValueForKey("shaken"));

        sensors.sendSensorEventToListeners(accel(30f, 20f, 9.8f));
        TestApp.idle();
        assertEquals("yes", DictMgr.getInstance().getDictValueForKey("shaken"));
    }

    /**
     * Builds an event from the registered accelerometer with the three axis values.
     */
    private SensorEvent accel(float x, float y, float z) {
        return SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build();
    }
}
