package com.galnotra.development.avatarlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device id Unity asks for (ANDROID_ID on a real device; on an emulator a kept "EMU-" id
 * that survives losing its preference copy) and the free space on /data in whole megabytes.
 * Whether this host is an emulator is decided by its own /proc/cpuinfo (an Arm host names no CPU
 * and counts as a real device), so the id part checks the branch the host takes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceIdAndFreeDiskSpace() {
        AvatarUnityPlayerActivity activity = GameHost.launch().get();
        Context game = UnityPlayer.currentActivity;
        // A fixed ANDROID_ID: a real-device host must return exactly this value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowBuild.setModel("virtual machine");

        String id = DeviceUtils.getEmulatorCompatUniqueId(game);
        // The branch depends on the host's own CPU, so only one side runs per host.
        if (DeviceUtils.isEmulator()) {
            // "EMU-" followed by 20 upper-case hex digits.
            assertTrue(id, id.matches("EMU-[0-9A-F]{20}"));
            // Losing the preference copy must not change the id. It is kept elsewhere as well.
            game.getSharedPreferences(Constants.SPConstants.SP_NAME_EMULATOR_RECORD, Context.MODE_PRIVATE).edit().clear().commit();
            assertEquals(id, DeviceUtils.getEmulatorCompatUniqueId(game));
        } else {
            assertEquals("a1b2c3d4e5f60718", id);
        }

        // 4096-byte blocks: 2688 available are 10.5 MB
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 3000, 2688);
        // Whole megabytes round down: 10.5 gives 10, not 11.
        assertEquals(10, AvatarUnityPlayerActivity.GetFreeDiskSpace());
    }
}
