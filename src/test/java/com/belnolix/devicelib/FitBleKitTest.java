/*
 * Checks the lifecycle of the FitBleKit singleton and the BluetoothLeService instance under
 * Robolectric. Because the singleton outlives each test instance, it is reset before and after
 * every test so that no initialisation carries over. The tests cover single initialisation,
 * context loss after reset, service re-creation after onDestroy, and refusal without the BLE
 * feature.
 */
package com.belnolix.devicelib;

import android.app.Application;
import android.content.pm.PackageManager;

import com.belnolix.devicelib.base.control.manage.BluetoothLeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FitBleKitTest {

    /**
     * A single method carries both annotations, so the reset runs on both sides of every test.
     */
    @Before
    @After
    public void reset() {
        FitBleKit.getInstance().resetSDK();
    }

    @Test
    public void initOnceThenResetMakesContextUnavailable() {
        Application app = RuntimeEnvironment.getApplication();
        // Declaring the BLE feature lets initSDK succeed; the last test shows that without it
        // initSDK throws.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        assertTrue(FitBleKit.getInstance().initSDK(app));
        // A second initSDK while already initialised returns false instead of re-initialising.
        assertFalse(FitBleKit.getInstance().initSDK(app));
        // The stored context is the application context, not the Application passed in.
        assertSame(app.getApplicationContext(), FitBleKit.getInstance().getContext());

        FitBleKit.getInstance().resetSDK();
        // After reset, getContext throws instead of returning null.
        assertThrows(RuntimeException.class, () -> FitBleKit.getInstance().getContext());
    }

    @Test
    public void aDestroyedServiceIsNotHandedOutAgain() throws Exception {
        Application app = TestHost.startSdk(null, null);
        BluetoothLeService service = BluetoothLeService.getInstance(app);
        assertNotNull(service);
        service.onDestroy();
        // Once a service is destroyed, getInstance must build a new one rather than return the
        // destroyed instance.
        assertNotSame(service, BluetoothLeService.getInstance(app));
    }

    @Test
    public void initWithoutBleFeatureThrows() {
        Application app = RuntimeEnvironment.getApplication();
        // The BLE feature is not declared here, and initSDK must throw rather than return false.
        assertThrows(RuntimeException.class, () -> FitBleKit.getInstance().initSDK(app));
    }
}
