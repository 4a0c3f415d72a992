/*
 * Groups the SharedPreferences file name and the two keys under which DeviceUtils stores the
 * emulator flag and its generated identifier.
 */
package com.galnotra.development.avatarlibrary;

public final class Constants {
    public static final class SPConstants {
        public static final String SP_NAME_EMULATOR_RECORD = "SP_NAME_EMULATOR_RECORD";
        public static final String SP_KEY_EMULATOR_IS_EMULATOR = "SP_KEY_EMULATOR_IS_EMULATOR";
        public static final String SP_KEY_EMULATOR_UUID = "SP_KEY_EMULATOR_UUID";
    }
}
