/*
 * Tests DeviceMatchParse against PhoneProperty's singleton and the "deviceConfig_Preference"
 * shared preferences. deviceMatchParse reads the manufacturer and model set through ShadowBuild,
 * fills PhoneProperty with a matching entry or with defaults, and marks the config as saved along
 * with the app version. sharedPreferencesParse loads that saved config back, and isDeviceSupport
 * decides from maker, model and two screen sizes. Because PhoneProperty is shared, the
 * unlisted-device test parses a listed device first, so stale values must be overwritten, not
 * merely absent.
 */
package com.tencent.camera_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceMatchParseTest {

    /**
     * Same file name and private mode that the assertions read the saved config from.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("deviceConfig_Preference", Context.MODE_PRIVATE);
    }

    @Test
    public void listedDeviceGetsItsEntryAndIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Motorola");
        ShadowBuild.setModel("ME860");
        DeviceMatchParse.deviceMatchParse(context);

        PhoneProperty p = PhoneProperty.instance();
        // The model comes back lower-cased: "ME860" is stored as "me860".
        assertEquals("me860", p.getDeviceType());
        assertEquals("640*480", p.getFrontPreviewSize());
        assertEquals(180, p.getFrontPhotoRotateDegree_40_0());
        assertTrue(p.isFrontCameraCloseFlash());
        assertTrue(prefs(context).getBoolean("deviceconfig_saved", false));
        assertEquals(DeviceMatchParse.getAppVersionName(context),
                prefs(context).getString("app_version", null));
    }

    @Test
    public void unlistedDeviceGetsTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Motorola");
        ShadowBuild.setModel("ME860");
        DeviceMatchParse.deviceMatchParse(context);
        ShadowBuild.setManufacturer("robolectric");
        ShadowBuild.setModel("robolectric");
        DeviceMatchParse.deviceMatchParse(context);

        PhoneProperty p = PhoneProperty.instance();
        assertNull(p.getDeviceType());
        assertFalse(p.isAdaptive());
        assertTrue(p.isCloseFrontFilter());
        assertEquals("", p.getFrontPreviewSize());
        assertEquals(0, p.getFrontPhotoRotateDegree_40_0());
        // An unlisted device leaves no "deviceType" key, yet the saved flag is still set.
        assertFalse(prefs(context).contains("deviceType"));
        assertTrue(prefs(context).getBoolean("deviceconfig_saved", false));
    }

    @Test
    public void savedConfigIsReloaded() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("GT-I9300");
        DeviceMatchParse.deviceMatchParse(context);
        // Both fields are cleared in memory only, so only the reload from preferences can bring
        // them back.
        PhoneProperty.instance().setDeviceType(null);
        PhoneProperty.instance().setS3Focus(false);

        DeviceMatchParse.sharedPreferencesParse(context);
        assertEquals("gt-i9300", PhoneProperty.instance().getDeviceType());
        assertTrue(PhoneProperty.instance().isS3Focus());
        // This size is never set by the test, so it has to come from the saved GT-I9300 entry.
        assertEquals("3264*1836", PhoneProperty.instance().getIgnorePicSize());
    }

    @Test
    public void unsupportedDeviceOrTinyScreenIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 320, 470 passes and 240, 320 fails, so the size limit lies between them. HUAWEI U8150 is
        // refused at a larger 480, 800, so it is refused by its maker and model.
        assertTrue(DeviceMatchParse.isDeviceSupport(activity, "robolectric", "robolectric", 320, 470));
        assertFalse(DeviceMatchParse.isDeviceSupport(activity, "HUAWEI", "U8150", 480, 800));
        assertFalse(DeviceMatchParse.isDeviceSupport(activity, "robolectric", "robolectric", 240, 320));
    }
}
