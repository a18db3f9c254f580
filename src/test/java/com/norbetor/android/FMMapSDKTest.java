/*
 * Robolectric tests for FMMapSDK.init. Before each test, external storage is marked mounted and a
 * signing certificate is put into the app's package info. The tests then check the values init
 * stores, how an explicit cache directory and a malformed key are handled, and the failure when
 * storage is unavailable.
 */
package com.norbetor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FMMapSDKTest {

    /** A self-signed X.509 certificate (DER, base64) standing in for the app's signing key. */
    static final String CERT = "MIICDjCCAXegAwIBAgIUbmh/rWL7Ybk4Qwug0Via6FWZ7gQwDQYJKoZIhvcNAQELBQAwGDEWMBQGA1UEAwwNbm9yYmV0b3ItdGVzdDAgFw0yNjEyMTYyMTI4MDVaGA8yMTI2MTEyMjIxMjgwNVowGDEWMBQGA1UEAwwNbm9yYmV0b3ItdGVzdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA0Z8G/pRSKYD96VMUjnisGJHqHeo/DUvt1pNrj2C8vX26ICNwpevTE5LRSqkMjfNlpxPBqPvVDtkYvBn9aCKAqEEpc3OXGFBoiAdZBoh3f3CkBRAF/L/oXvkXR5cDs0c414bmWrA4k6KZwIUrfkLMlHHSBH0dovb5x3NhQfdt2acCAwEAAaNTMFEwHQYDVR0OBBYEFKW83MbahfikK8LW+68U/OkKNyscMB8GA1UdIwQYMBaAFKW83MbahfikK8LW+68U/OkKNyscMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQELBQADgYEAPlpYKHMec7xuY87FRRKxJqy2WXMpgWPEuFQdFB2JTc3P43h1LdljAvm8k3Amvin37QB9TLNKO+Iuk9kyVYxJkL/tfL3/NY0uhy3omv3EgF+lLWhFA+cWP5beEHlI676fH245tNgcj2JDJTXEcTwgkx963MiFelNN1jYTlhE/fnc=";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's mutable package info lets the test set the signatures that init reads.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // CERT is decoded from base64 into DER bytes for the Signature.
        info.signatures = new Signature[]{new Signature(Base64.decode(CERT, Base64.DEFAULT))};
    }

    @Test
    public void J01_initReadsKeyCacheDirMetricsAndSigning() {
        // With no directory argument, the cache sits under the app's external files dir, as the
        // assertion below expects.
        assertTrue(FMMapSDK.init(app));

        // The expected key comes from the application's meta-data, the same entry that the second
        // test overwrites.
        assertEquals("0123456789abcdef0123456789ABCDEF", FMMapSDK.getSDKKey());
        assertEquals(app.getPackageName(), FMMapSDK.getPackageName());
        String cacheDir = app.getExternalFilesDir("NorbeTor") + File.separator;
        assertEquals(cacheDir, FMMapSDK.getCacheDirectory());
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        assertEquals(dm.density, FMDevice.getDeviceDensity(), 0f);
        assertEquals(dm.densityDpi, FMDevice.getDeviceDensityDpi());
        // Expected value in colon-separated, uppercase hex form, computed from the installed CERT
        // signature.
        assertEquals("90:29:BC:F3:42:35:EC:2A:17:F6:D9:B5:5B:A5:27:E8:24:4A:EB:7E", FMMapSDK.getSha1Value());
        assertEquals(app, FMMapSDK.getApplicationContext());
    }

    @Test
    public void givenDirectoryGetsTrailingSeparatorAndWrongKeyOnlyLogs() {
        // Swaps in a key of the wrong format; init still returns true and keeps the key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.norbetor.mapapi.appkey", "short-key");

        assertTrue(FMMapSDK.init(app, "/tmp/norbetor-cache"));

        // A directory given without a trailing slash gets one appended.
        assertEquals("/tmp/norbetor-cache/", FMMapSDK.getCacheDirectory());
        assertEquals("short-key", FMMapSDK.getSDKKey());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Passes if any log message contains the SDK's wrong-key text.
            logged |= item.msg.contains("您配置的key值不正确");
        }
        assertTrue(logged);
    }

    /**
     * The Context overload is expected to throw NullPointerException when external storage is
     * removed.
     */
    @Test(expected = NullPointerException.class)
    public void initWithoutExternalStorageThrows() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FMMapSDK.init((android.content.Context) app);
    }
}
