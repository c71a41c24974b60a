package com.belnolix.devicelib;

import android.app.Application;
import android.os.Looper;

import com.belnolix.devicelib.base.control.manage.BluetoothLeService;
import com.belnolix.devicelib.stubs.DevicePeripheral;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SDK as an app does, in a process of its own: Robolectric keeps statics between tests,
 * so the singletons named are dropped first.
 */
public final class TestHost {

    /**
     * Clears BluetoothLeService.sInstance and, when manager is not null, the manager's named
     * static before initSDK, so initSDK builds fresh instances. With a null manager only the
     * service singleton is dropped.
     */
    public static Application startSdk(Class<?> manager, String singletonField) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DevicePeripheral.prepareHost(app);
        FitBleKit.getInstance().resetSDK();
        clearStatic(BluetoothLeService.class, "sInstance");
        if (manager != null) {
            clearStatic(manager, singletonField);
        }
        FitBleKit.getInstance().initSDK(app);
        DevicePeripheral.startRecordedServices(app);
        return app;
    }

    /**
     * The field must be static and declared on type itself, since getDeclaredField skips inherited
     * fields. A misspelt name throws NoSuchFieldException rather than passing silently.
     */
    public static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper until cond holds, failing after timeoutMs of real time. The looper's
     * clock moves with real time, so delayed messages come due as on a device.
     */
    public static void waitUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        // cond is checked only after the looper has run, so even a condition already true costs
        // one 10 ms step.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Sleeping as long as the looper idled keeps its clock level with the wall clock.
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for ms of real time. */
    public static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The characters of s as bytes. */
    public static int[] ascii(String s) {
        int[] out = new int[s.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = s.charAt(i);
        }
        return out;
    }

    public static int[] concat(int[]... parts) {
        int n = 0;
        for (int[] p : parts) {
            n += p.length;
        }
        int[] out = new int[n];
        int i = 0;
        for (int[] p : parts) {
            for (int v : p) {
                out[i++] = v;
            }
        }
        return out;
    }

    /** A frame of the old protocols: the bytes given, then their 8-bit sum. */
    public static byte[] withSum(int... bytes) {
        byte[] f = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            f[i] = (byte) bytes[i];
        }
        // The sum covers only the bytes given, not the slot it is written to.
        f[bytes.length] = (byte) DevicePeripheral.sum(f, bytes.length);
        return f;
    }

    /** The seconds of a clock record (1,8): key, ack, len, then 4 bytes big-endian. */
    public static long seconds(byte[] record) {
        // The top byte is widened with 0xFFL, so a byte of 0x80 or more shifts into a long instead
        // of a negative int. For example, 5F 5E 10 00 gives 0x5F5E1000 = 1600000000.
        return ((record[3] & 0xFFL) << 24) | ((record[4] & 0xFF) << 16) | ((record[5] & 0xFF) << 8) | (record[6] & 0xFF);
    }

    public static int[] unsigned(byte[] bytes) {
        int[] out = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masking gives 0..255, so (byte) 0x90 reads as 144 rather than -112.
            out[i] = bytes[i] & 0xFF;
        }
        return out;
    }

    private TestHost() {
    }
}
