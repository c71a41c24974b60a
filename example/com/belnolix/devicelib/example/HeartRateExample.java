/*
 * Runs the SDK under Robolectric against a simulated belt whose characteristics come from the
 * heart-rate device's UUID map, then connects through HeartRateMonitorManager and prints decoded
 * heart rates. The callbacks are registered before connectDevice, and the belt accepts the
 * connection after that call. Callbacks run only when runFor idles the main looper, so every wait
 * goes through it. The run ends by disconnecting and resetting the SDK.
 */
package com.belnolix.devicelib.example;

import android.app.Application;
import android.os.Looper;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.heartrate.api.HeartRateMonitorManager;
import com.belnolix.devicelib.heartrate.control.HearRateMonitorDevice;
import com.belnolix.devicelib.stubs.DevicePeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example: start the SDK, connect to a heart-rate belt and print the heart rates that arrive.
 * Robolectric plays the Android host and the stand-in in stubs/ plays the belt.
 * Run: mvn -B -q test -Dtest=HeartRateExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateExample {
    /**
     * The belt and the BaseDevice handed to connectDevice share this MAC, which ties the
     * connection to that peripheral.
     */
    private static final String MAC = "C0:11:22:33:44:55";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DevicePeripheral.prepareHost(app);
        FitBleKit.getInstance().initSDK(app);
        DevicePeripheral.startRecordedServices(app);
        DevicePeripheral belt = new DevicePeripheral(MAC, "HR-Belt", new HearRateMonitorDevice().getUUIDMap());

        HeartRateMonitorManager manager = HeartRateMonitorManager.getInstance();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but must still set the flag.
        final boolean[] ready = {false};
        manager.registerStateChangeCallback(new DeviceStateChangeCallback() {
            @Override
            public void onStateChange(String mac, int state) {
                System.out.println("state " + state);
                // Each state report overwrites the flag, so it holds true only while the latest
                // reported state is 5.
                ready[0] = state == 5;
            }

            @Override
            public void onEnableWriteToDevice(String mac, boolean canWrite) {
            }
        });
        manager.registerRealTimeDataListener((mac, hr) ->
                System.out.println("heart rate " + hr.getHeartRate() + " bpm, RR " + hr.getIntervalList()));

        manager.connectDevice(new BaseDevice(DeviceType.HRMonitor, "HR-Belt", MAC));
        belt.acceptConnection();
        // Waits up to 10 s for state 5. On timeout the loop just ends and the test goes on, since
        // nothing asserts that the belt connected.
        runFor(() -> ready[0], 10000);

        int[] rates = {72, 75, 78};
        for (int rate : rates) {
            // RR in 1/1024 s with integer arithmetic, e.g. 72 bpm gives 60000/72 = 833, then
            // 833*1024/1000 = 852 (0x0354); 75 gives 819 and 78 gives 787.
            int rr = 60000 / rate * 1024 / 1000;
            // Heart Rate Measurement layout: flags 0x10 mean an 8-bit rate plus RR intervals, and
            // the RR value is sent little-endian, so 852 becomes 0x54, 0x03.
            belt.notify("ID_180D_2A37", new byte[]{0x10, (byte) rate, (byte) rr, (byte) (rr >> 8)});
        }
        // The supplier never reports done, so this pumps the looper for the full 500 ms to let the
        // queued notifications reach the listener.
        runFor(() -> false, 500);
        manager.disconnect(false);
        // Puts the singleton back to its uninitialised state, so a later initSDK in the same
        // process is not refused.
        FitBleKit.getInstance().resetSDK();
    }

    /**
     * Checks done before each pass, so a condition that already holds returns at once without
     * idling. Otherwise each pass runs the due main-looper tasks and then sleeps 10 ms.
     */
    private static void runFor(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
