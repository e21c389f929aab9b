/*
 * Draws two screens to PNG files under target and asserts nothing. Each test builds its screen
 * through setup() and passes it to Screen.print with the target file. NATIVE graphics mode makes
 * Robolectric draw real pixels, which a picture needs.
 */
package com.dalvetix.emudhraesignaar.views;

import android.content.Intent;

import com.norterix.ProcessStart;
import com.norterix.Screen;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** README example: opens the eSign sign screen as the eSign biometric module starts it, and the device list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EsignStart {
    @Test
    public void sign() {
        // Called first in each test, before any activity is built.
        ProcessStart.INSTANCE.createProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyASPReqAndSign.class)
                .putExtra("txnRef", "<Esign txn=\"T1\" aspId=\"ASP1\"/>").putExtra("envMode", "1");
        Screen.INSTANCE.print(Robolectric.buildActivity(VerifyASPReqAndSign.class, intent).setup().get(), new File("target/esign-sign.png"));
    }

    @Test
    public void devices() {
        ProcessStart.INSTANCE.createProviders();
        Screen.INSTANCE.print(Robolectric.buildActivity(SelectFingerprintDevice.class).setup().get(), new File("target/esign-devices.png"));
    }
}
