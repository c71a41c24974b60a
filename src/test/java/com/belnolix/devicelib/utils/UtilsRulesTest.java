/*
 * Checks three library utilities. A timer started twice under one type stops with one stop call,
 * and so does a timer restarted from its own callback. Deleting the preferences file means the
 * default is read back. The app-layer packet sequence is logged for frames in both directions.
 */
package com.belnolix.devicelib.utils;

import com.belnolix.devicelib.utils.timerEvent.BleTimerUtil;
import com.belnolix.devicelib.utils.timerEvent.TimerEventCallback;
import com.belnolix.devicelib.utils.timerEvent.TimerEventType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The timers, preferences and packet log that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of any startTimerMsg call.
        BleTimerUtil.init();
    }

    @Test
    public void timerStartedAgainUnderItsTypeStopsWithOneStop() throws Exception {
        final AtomicInteger ticks = new AtomicInteger();
        TimerEventType type = new TimerEventType(40, 1);
        BleTimerUtil.startTimerMsg(type, 50, true, ticks::incrementAndGet);
        // A second start under the same type must replace the first repeating timer, so that no
        // ticking timer is left behind.
        BleTimerUtil.startTimerMsg(type, 50, true, ticks::incrementAndGet);
        BleTimerUtil.stopTimerMsg(type);
        Thread.sleep(100);
        // After 100 ms any tick already in flight has landed. If 300 ms more add no ticks, no
        // repeating timer survived the single stop.
        int stopped = ticks.get();
        Thread.sleep(300);
        assertEquals(stopped, ticks.get());

        // a one-shot timer that starts its type again from its callback: the new one can be stopped
        final TimerEventType again = new TimerEventType(40, 2);
        final AtomicInteger fired = new AtomicInteger();
        BleTimerUtil.startTimerMsg(again, 50, false, new TimerEventCallback() {
            @Override
            public void onTimeCallback() {
                if (fired.get() == 0) {
                    // Only the first firing restarts the type, with a 300 ms delay. A second
                    // firing could only come from that restarted timer.
                    BleTimerUtil.startTimerMsg(again, 300, false, this);
                }
                fired.incrementAndGet();
            }
        });
        long end = System.currentTimeMillis() + 2000;
        // Waits up to 2 s for the first firing.
        while (fired.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Thread.sleep(50);
        // The stop comes about 50 ms after the restart, well inside its 300 ms delay. The 400 ms
        // wait that follows would show a firing that survived the stop.
        BleTimerUtil.stopTimerMsg(again);
        Thread.sleep(400);
        assertEquals(1, fired.get());
    }

    @Test
    public void deletedPreferencesAreNotReadBack() {
        FitBleSPUtils preferences = FitBleSPUtils.getInstance(RuntimeEnvironment.getApplication());
        preferences.addOrModify("lastSyncUtc", "1600000000");
        preferences.deleteAll(FitBleSPUtils.SHARED_PREF_FILE_NAME);
        // Only the default comes back, because deleteAll removed the stored value.
        assertEquals("none", preferences.getString("lastSyncUtc", "none"));
    }

    @Test
    public void dataPacketsHeadersAreLoggedInBothDirections() {
        // a single frame: sequence 5, cmd 2, version 1
        byte[] frame = {(byte) 0xFF, 0x00, 0x0B, 0x00, 0x05, 0x02, 0x10, 0x01, 0x00, 0x00, 0x20};
        for (boolean fromDevice : new boolean[]{true, false}) {
            // The log is cleared for each direction, so a match from the first pass cannot satisfy
            // the second.
            ShadowLog.clear();
            LogUtils.decodeTransLayerHeader(frame, fromDevice);
            boolean logged = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Bytes 3 and 4 of the frame, 00 05, hold the sequence 5 that the message must end
                // with.
                logged |= item.msg.endsWith("应用层包解析：包序号:5");
            }
            assertTrue(logged);
        }
    }
}
