/*
 * Produces a device identifier that stays stable on emulators, and uses the Android ID only on
 * devices judged not to be emulators. Emulator detection reads a CPU description from
 * /proc/cpuinfo, first through a cat process and then directly. It matches that description
 * against desktop CPU patterns and then compares Build.MODEL with known names. For an emulator,
 * the identifier is looked up in SharedPreferences, then in a properties file under the external
 * files directory. If neither has one, a new identifier is generated and written to both. The
 * class also holds a Google AID string set by callers and returns model and OS version strings.
 */
package com.galnotra.development.avatarlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceUtils {

    /**
     * Key of the identifier inside the properties file. It is separate from the SharedPreferences
     * keys in Constants.
     */
    private static final String EMULATOR_UUID_KEY = "emulator_uuid";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Each pattern must match the whole CPU description, because matches() is used. For example,
     * "GenuineIntel" matches the first pattern and "Intel(R) Core(TM) i7-8700" matches the second.
     */
    private static final String[] DESKTOP_CPU_PATTERNS = {
            "^Genuine.*$",
            "^Intel\\(R\\)\\s+Core\\(TM\\).*$"
    };

    /**
     * Only the first 16 entries are ever read, because byteToHexString indexes the array with
     * 4-bit nibbles in the range 0 to 15.
     */
    private static final char[] UPPER_CASE_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    /**
     * Compared with Build.MODEL ignoring case. The whole model string must be equal; a partial
     * match does not count.
     */
    private static final String[] EMULATOR_MODELS = {
            "virtual machine",
            "Shouyoudao"
    };

    /**
     * Starts empty, so getGoogleAID returns an empty string until setGoogleAID is called.
     */
    private static String mGoogleAID = "";

    public static String getGoogleAID() {
        return mGoogleAID;
    }

    public static void setGoogleAID(String googleAID) {
        mGoogleAID = googleAID;
    }

    /**
     * Returns null for a null context and the Android ID on a non-emulator. Otherwise it returns
     * the persisted emulator identifier, which may mean running a process, reading files and
     * writing files on this call.
     */
    public static final String getEmulatorCompatUniqueId(Context context) {

        if (context == null) {
            return null;
        }

        if (!isEmulator()) {
            return getAndroidId(context);
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SPConstants.SP_NAME_EMULATOR_RECORD, Context.MODE_PRIVATE);

        String emulatorUUID = null;
        // first, try to load saved uuid from shared preference
        if (sharedPreferences != null) {
            // The stored ID is read only when the flag is true. Both values are always written
            // together further down.
            boolean isEmulator = sharedPreferences.getBoolean(Constants.SPConstants.SP_KEY_EMULATOR_IS_EMULATOR, false);
            if (isEmulator) {
                emulatorUUID = sharedPreferences.getString(Constants.SPConstants.SP_KEY_EMULATOR_UUID, null);
            }
        }

        boolean existEmulatorRecordInfo = false;
        // then, try to parse uuid from sdcard if the UUID is absent or invalid
        if (emulatorUUID == null || emulatorUUID.length() == 0) {
            String emulatorRecordPath = FileUtils.getSDCardEmulatorUUIDRecordPath(context);
            Properties properties = FileUtils.loadPropertiesFromFile(emulatorRecordPath);
            if (properties != null) {
                emulatorUUID = properties.getProperty(EMULATOR_UUID_KEY);
                if (emulatorUUID != null && emulatorUUID.length() > 0) {
                    existEmulatorRecordInfo = true;
                }
            }
        }

        // copy the uuid found on the sdcard into shared preference
        if (existEmulatorRecordInfo) {
            if (sharedPreferences != null) {
                sharedPreferences.edit()
                        .putBoolean(Constants.SPConstants.SP_KEY_EMULATOR_IS_EMULATOR, true)
                        .putString(Constants.SPConstants.SP_KEY_EMULATOR_UUID, emulatorUUID)
                        .commit();
            }
        } else {
            // if emulator uuid is absent or invalid, then we generate a new uuid, and store the record into shared preference and sdcard
            if (emulatorUUID == null || emulatorUUID.length() == 0) {
                emulatorUUID = generateEmulatorUUID();
                if (sharedPreferences != null) {
                    sharedPreferences.edit()
                            .putBoolean(Constants.SPConstants.SP_KEY_EMULATOR_IS_EMULATOR, true)
                            .putString(Constants.SPConstants.SP_KEY_EMULATOR_UUID, emulatorUUID)
                            .commit();
                }

                Properties properties = new Properties();
                properties.put(EMULATOR_UUID_KEY, emulatorUUID);
                // Passing false overwrites the file rather than appending a second entry.
                FileUtils.exportPropertiesToFile(properties, FileUtils.getSDCardEmulatorUUIDRecordPath(context), false);
            }
        }

        return emulatorUUID;

    }

    public static final String getAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns false whenever no CPU description can be read, even if Build.MODEL is one of
     * EMULATOR_MODELS, because the model check is never reached in that case.
     */
    public static final Boolean isEmulator() {
        // The process-based read is tried first. The direct file read is used only when that read
        // returns null or an empty string.
        String cpuModel = getCPUModelStrictly();
        if (TextUtils.isEmpty(cpuModel)) {
            cpuModel = getCPUModel();
        }


        if (TextUtils.isEmpty(cpuModel)) {
            return false;
        }

        for (String pattern : DESKTOP_CPU_PATTERNS) {
            final Pattern p = Pattern.compile(pattern);
            if (p.matcher(cpuModel).matches()) {
                return true;
            }
        }

        String systemModel = Build.MODEL;
        for (String model : EMULATOR_MODELS) {
            if (model.equalsIgnoreCase(systemModel)) {
                return true;
            }
        }

        return false;

    }

    /**
     * Returns null when the file is absent or cannot be opened. readCPUModelFromReader closes the
     * reader.
     */
    public static final String getCPUModel() { // Linux CPU Info
        final File file = new File("/proc/cpuinfo");
        if (file.exists() == false) {
            return null;
        }

        try {
            final FileReader reader = new FileReader(file);
            return readCPUModelFromReader(reader);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final String getCPUModelStrictly() { // Linux CPU Info
        try {
            // Reads the child process's stdout line by line. The finally block destroys the
            // process after reading, whether or not a line matched.
            final Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            try {
                return readCPUModelFromReader(new InputStreamReader(process.getInputStream()));
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final String getSystemModel() {
        return Build.MODEL;
    }

    public static final String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * For each line, tries the "hardware", "model name" and "Processor" patterns in that order and
     * returns the text after the colon from the first match. For example, "model name\t: Intel(R)
     * Core(TM) i5" yields "Intel(R) Core(TM) i5". "Processor" is case-sensitive, while the other
     * two are not. Returns null when no line matches or an IOException occurs, and closes the
     * reader in finally.
     */
    private static final String readCPUModelFromReader(Reader reader) {
        if (reader == null) {
            return null;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(reader);
            String str = "";
            while ((str = br.readLine()) != null) {
                {
                    Pattern pattern = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)");
                    Matcher matcher = pattern.matcher(str);
                    if (matcher.matches()) {
                        return matcher.group(1);
                    }
                }

                {
                    Pattern pattern = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)");
                    Matcher matcher = pattern.matcher(str);
                    if (matcher.matches()) {
                        return matcher.group(1);
                    }
                }

                {
                    Pattern pattern = Pattern.compile("Processor\\s*:\\s*(.*)");
                    Matcher matcher = pattern.matcher(str);
                    if (matcher.matches()) {
                        return matcher.group(1);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Builds "EMU-" followed by 20 uppercase hex digits made from 10 random bytes, 24 characters
     * in all. For example, bytes 0x3F, 0xA0, and so on, give "EMU-3FA0...".
     */
    private static final String generateEmulatorUUID() {
        byte[] data = new byte[10];
        RANDOM.nextBytes(data);

        StringBuilder sb = new StringBuilder();
        sb.append("EMU-");
        for (byte b : data) {
            sb.append(byteToHexString(b));
        }

        return sb.toString();
    }

    private static String byteToHexString(byte value) {
        // The & 0x0F after the shift drops the sign-extended bits. For example, byte 0xA0 (-96)
        // shifts to -6, and -6 & 0x0F is 10, which selects 'A' instead of a negative index.
        byte highValue = (byte) (value >> 4 & 0x0F);
        byte lowValue = (byte) (value & 0x0F);

        char[] ret = new char[2];
        ret[0] = UPPER_CASE_DIGITS[highValue];
        ret[1] = UPPER_CASE_DIGITS[lowValue];

        return new String(ret);
    }
}
