/*
 * Static checks for account input (password, username, phone, numeric and eight-character codes,
 * email), 18-character ID numbers and Chinese names, plus UI helpers for compound drawables, alert
 * dialogs, dialog window flags, toasts and string lookup. The validators depend only on their
 * input, except the ID checks, which read the current date from Calendar. The password check uses
 * ALLOWED_SYMBOLS, filled by the static block at the end of the class. The dialog helpers must run
 * before show: they add a window flag and install DialogFlagListener, which adjusts the flags once
 * the dialog appears.
 */
package com.galnotra.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidatorUtils {
    /**
     * Length bounds are inclusive.
     */
    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 32;
    public static final int USERNAME_MIN_LENGTH = 6;
    public static final int USERNAME_MAX_LENGTH = 16;
    public static final int PHONE_LENGTH = 11;
    public static final int CODE_LENGTH = 6;
    /**
     * Seventeen weights, one for each of the first 17 ID characters; isValidIdCardChecksum
     * multiplies digit i by weight i.
     */
    private static int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Eleven entries indexed by the weighted sum mod 11; the entry is the expected final ID
     * character.
     */
    private static char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /**
     * Public and mutable, so anything added at run time widens what isValidPassword accepts.
     */
    public static final Set<Character> ALLOWED_SYMBOLS = new HashSet<>();

    public static boolean isValidPassword(CharSequence sequence) {
        // Length must be 6 to 32 inclusive: a 5-character input fails before any character is
        // examined.
        if (!TextUtils.isEmpty(sequence) && sequence.length() >= PASSWORD_MIN_LENGTH && sequence.length() <= PASSWORD_MAX_LENGTH) {
            for (int i = 0; i < sequence.length(); ++i) {
                char c = sequence.charAt(i);
                // Any character other than 'a'-'z', 'A'-'Z' and '0'-'9' must be in ALLOWED_SYMBOLS.
                if (c < 'a' || c > 'z') {
                    if (c < 'A' || c > 'Z') {
                        if (c < '0' || c > '9') {
                            if (!ALLOWED_SYMBOLS.contains(c)) {
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks length only; any characters pass.
     */
    public static boolean isValidUsername(CharSequence username) {
        return !TextUtils.isEmpty(username) && username.length() >= USERNAME_MIN_LENGTH && username.length() <= USERNAME_MAX_LENGTH;
    }

    /**
     * Exactly 11 ASCII digits, so a leading '+' or any space fails.
     */
    public static boolean isValidPhone(CharSequence phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else if (phone.length() != PHONE_LENGTH) {
            return false;
        } else {
            for (int i = 0; i < phone.length(); i++) {
                char c = phone.charAt(i);
                if (c > '9' || c < '0') {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * One or more ASCII digits of any length; null or empty fails.
     */
    public static boolean isNonEmptyDigits(CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c > '9' || c < '0') {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Exactly 6 ASCII digits.
     */
    public static boolean isValidCode(CharSequence code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        } else if (code.length() != CODE_LENGTH) {
            return false;
        } else {
            for (int i = 0; i < code.length(); i++) {
                char c = code.charAt(i);
                if (c > '9' || c < '0') {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean isEmail(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        } else {
            Pattern emailPattern = Pattern.compile("\\S+@\\S+\\.\\S+");
            Matcher matcher = emailPattern.matcher(text);
            return matcher.matches();
        }
    }

    /**
     * Exactly 8 ASCII letters or digits; any other character fails.
     */
    public static boolean isValidEightCharCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        } else if (code.length() != 8) {
            return false;
        } else {
            char[] chars = code.toCharArray();
            int length = chars.length;

            for (int i = 0; i < length; ++i) {
                char c = chars[i];
                if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')) {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean isEmailOrPhone(CharSequence uid) {
        return isEmail(uid) || isValidPhone(uid);
    }

    /**
     * Unlike isNonEmptyDigits, an empty sequence returns true because the loop never runs; only
     * null returns false.
     */
    public static boolean isDigitsOnly(CharSequence str) {
        if (str == null) {
            return false;
        } else {
            for (int i = 0; i < str.length(); ++i) {
                char c = str.charAt(i);
                if (c < '0' || c > '9') {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Gregorian rule: 2000 is divisible by 400 and is a leap year; 1900 is divisible by 100 but
     * not by 400 and is not.
     */
    private static boolean isLeapYear(int year) {
        return year % 400 == 0 || year % 4 == 0 && year % 100 != 0;
    }

    /**
     * Returns true only if the holder is at least 18 on today's date. The birth date is read from
     * characters 6 to 13 as yyyymmdd; the final character and the checksum are not examined here,
     * and days 1 to 31 are accepted for every month.
     */
    public static boolean isValidIdCard(CharSequence idcard) {
        if (TextUtils.isEmpty(idcard)) {
            return false;
        } else if (idcard.length() != 18) {
            return false;
        } else if (!isDigitsOnly(idcard.subSequence(0, 17))) {
            return false;
        } else {
            Calendar calendar = Calendar.getInstance();
            // MONTH counts from 0, so 1 is added to it.
            int nowYear = calendar.get(Calendar.YEAR);
            int nowMonth = calendar.get(Calendar.MONTH) + 1;
            int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
            CharSequence date = idcard.subSequence(6, 14);
            CharSequence yearSeq = date.subSequence(0, 4);
            // The -1 default makes a failed parse fall under the 1900 check below.
            int birthYear = -1;
            if (yearSeq != null) {
                try {
                    birthYear = Integer.parseInt(yearSeq.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (birthYear < 1900) {
                return false;
            } else if (birthYear > nowYear) {
                return false;
            } else {
                CharSequence monthSeq = date.subSequence(4, 6);
                int birthMonth = -1;
                if (monthSeq != null) {
                    try {
                        birthMonth = Integer.parseInt(monthSeq.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                if (birthMonth >= 1 && birthMonth <= 12) {
                    CharSequence daySeq = date.subSequence(6, 8);
                    int birthDay = -1;
                    if (daySeq != null) {
                        try {
                            birthDay = Integer.parseInt(daySeq.toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    if (birthDay >= 1 && birthDay <= 31) {
                        // Compares whole calendar years, then months, then days: with a difference
                        // of 18 years and the same month, birth day 15 gives false on day 14 and
                        // true from day 15 on.
                        int years = nowYear - birthYear;
                        if (years > 18) {
                            return true;
                        } else if (years < 18) {
                            return false;
                        } else if (nowMonth > birthMonth) {
                            return true;
                        } else if (nowMonth < birthMonth) {
                            return false;
                        } else {
                            return nowDay >= birthDay;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * date must hold at least 8 characters as yyyymmdd, or subSequence throws. The year must be
     * 1900 to nowYear and the month 1 to 12. February is limited by isLeapYear, so 19000229 fails
     * and 20000229 passes; other months allow days up to 31.
     */
    public static boolean isValidBirthDate(CharSequence date, int nowYear) {
        CharSequence yearSeq = date.subSequence(0, 4);
        int birthYear = -1;
        if (yearSeq != null) {
            try {
                birthYear = Integer.parseInt(yearSeq.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (birthYear < 1900) {
            return false;
        } else if (birthYear > nowYear) {
            return false;
        } else {
            CharSequence monthSeq = date.subSequence(4, 6);
            int birthMonth = -1;
            if (monthSeq != null) {
                try {
                    birthMonth = Integer.parseInt(monthSeq.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (birthMonth >= 1 && birthMonth <= 12) {
                CharSequence daySeq = date.subSequence(6, 8);
                int birthDay = -1;
                if (daySeq != null) {
                    try {
                        birthDay = Integer.parseInt(daySeq.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                if (birthDay >= 1 && birthDay <= 31) {
                    if (birthMonth == 2) {
                        if (isLeapYear(birthYear)) {
                            if (birthDay > 29) {
                                return false;
                            }
                        } else if (birthDay > 28) {
                            return false;
                        }
                    }

                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Checks the same shape as isValidIdCard, then the birth date via isValidBirthDate, then the
     * check character; the holder's age is not considered.
     */
    public static boolean isValidIdCardChecksum(CharSequence idcard) {
        if (TextUtils.isEmpty(idcard)) {
            return false;
        } else if (idcard.length() != 18) {
            return false;
        } else if (!isDigitsOnly(idcard.subSequence(0, 17))) {
            return false;
        } else {
            int nowYear = Calendar.getInstance().get(Calendar.YEAR);
            CharSequence date = idcard.subSequence(6, 14);
            if (!isValidBirthDate(date, nowYear)) {
                return false;
            } else {
                int sum = 0;

                // Character.digit turns each of the first 17 digits into its value before
                // weighting.
                for (int i = 0; i < ID_WEIGHTS.length; ++i) {
                    sum += Character.digit(idcard.charAt(i), 10) * ID_WEIGHTS[i];
                }

                // sum % 11 lies in 0 to 10, matching the 11 check codes; the final character is
                // upper-cased, so 'x' matches 'X'.
                int checkIndex = sum % 11;
                return Character.toUpperCase(idcard.charAt(17)) == ID_CHECK_CODES[checkIndex];
            }
        }
    }

    /**
     * Needs at least 2 characters, each in U+4E00 to U+9FA5 or one of '.', '·' and '、'; a name
     * made only of those punctuation marks also passes.
     */
    public static boolean isChineseName(CharSequence name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        } else if (name.length() < 2) {
            return false;
        } else {
            Matcher matcher = Pattern.compile("^[\\u4e00-\\u9fa5\\.·、]+$").matcher(name);
            return matcher != null && matcher.matches();
        }
    }

    /**
     * Resolves the resource and hands it to setRightDrawable; nothing happens if the view or its
     * context is null.
     */
    public static void setRightDrawableRes(TextView textView, @DrawableRes int drawableRes) {
        if (textView != null) {
            Context context = textView.getContext();
            if (context != null) {
                setRightDrawable(textView, context.getResources().getDrawable(drawableRes));
            }
        }

    }

    /**
     * Keeps the left, top and bottom drawables and replaces only the right one (index 2); the
     * drawables are sized to their intrinsic bounds.
     */
    public static void setRightDrawable(TextView textView, Drawable drawable) {
        if (textView != null) {
            Drawable[] drawables = textView.getCompoundDrawables();
            if (drawables != null && drawables.length >= 4) {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
            }
        }

    }

    /**
     * Resolves the resource and hands it to setLeftDrawable; nothing happens if the view or its
     * context is null.
     */
    public static void setLeftDrawableRes(TextView textView, @DrawableRes int drawableRes) {
        if (textView != null) {
            Context context = textView.getContext();
            if (context != null) {
                setLeftDrawable(textView, context.getResources().getDrawable(drawableRes));
            }
        }

    }

    /**
     * Replaces only the left drawable (index 0) and keeps the other three.
     */
    public static void setLeftDrawable(TextView textView, Drawable drawable) {
        if (textView != null) {
            Drawable[] drawables = textView.getCompoundDrawables();
            if (drawables != null && drawables.length >= 4) {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
            }
        }

    }

    /**
     * On API 21 and above a builder with the Material light alert theme is returned and the first
     * builder is dropped.
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        return Build.VERSION.SDK_INT >= 21
                ? new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert) : builder;
    }

    /**
     * Flags 0 means only FLAG_NOT_FOCUSABLE is handled.
     */
    public static void setDialogShowListener(Dialog dialog, DialogInterface.OnShowListener listener) {
        setDialogShowListenerWithFlags(dialog, listener, 0);
    }

    /**
     * Flags 0 means only FLAG_ALT_FOCUSABLE_IM is added before show.
     */
    public static void setDialogShowListenerNoLimits(Dialog dialog, DialogInterface.OnShowListener listener) {
        setDialogShowListenerNoLimitsWithFlags(dialog, listener, 0);
    }

    /**
     * Only a dialog that is not yet showing is changed. FLAG_NOT_FOCUSABLE is
     * added before showing, and DialogFlagListener clears it and adds flags once the dialog is
     * shown. Any OnShowListener set earlier is replaced.
     */
    public static void setDialogShowListenerWithFlags(Dialog dialog, DialogInterface.OnShowListener listener,
            int flags) {
        // Below API 19, or when the dialog is already showing, nothing is changed and the given
        // listener is not installed at all.
        if (dialog != null && !dialog.isShowing() && Build.VERSION.SDK_INT >= 19) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The window is not focusable while being shown; DialogFlagListener clears this
                // once the activity's system UI visibility has been copied.
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            dialog.setOnShowListener(new DialogFlagListener(flags, listener));
        }
    }

    public static void setDialogShowListenerNoLimitsWithFlags(Dialog dialog, DialogInterface.OnShowListener listener,
            int flags) {
        // Differs from setDialogShowListenerWithFlags only in the flag added before show:
        // FLAG_NOT_FOCUSABLE is not set here.
        if (dialog != null && !dialog.isShowing() && Build.VERSION.SDK_INT >= 19) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The listener clears only FLAG_NOT_FOCUSABLE, so this flag stays set after the
                // dialog is shown.
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }

            dialog.setOnShowListener(new DialogFlagListener(flags, listener));
        }
    }

    /**
     * Only error code 100 is handled: it returns true and posts a long toast to the main thread,
     * even when context is null and no toast is shown. Every other code returns false without a
     * toast.
     */
    public static boolean showToastForCode(int errcode, String errmsg, Context context) {
        boolean result = false;
        Handler handler = new Handler(Looper.getMainLooper());
        switch (errcode) {
            case 100:
                result = true;
                if (context != null) {
                    handler.post(new ToastRunnable(context, errmsg));
                }
                break;
        }

        return result;
    }

    /**
     * Uses appNameKey when hasAppName is set, otherwise noAppNameKey, and looks it up as a string
     * resource of the app's package. Returns null for a null context, an empty key or an unknown
     * name.
     */
    public static String getLocalizedString(Context ctx, boolean hasAppName, String appNameKey, String noAppNameKey) {
        if (ctx == null) {
            return null;
        } else {
            int id = 0;
            Resources resources;
            if (hasAppName) {
                if (!TextUtils.isEmpty(appNameKey)) {
                    resources = ctx.getResources();
                    id = resources.getIdentifier(appNameKey, "string",
                            ctx.getPackageName());
                }
            } else if (!TextUtils.isEmpty(noAppNameKey)) {
                resources = ctx.getResources();
                id = resources.getIdentifier(noAppNameKey, "string",
                        ctx.getPackageName());
            }

            // getIdentifier returns 0 when no resource is found, which leads to null here.
            return id > 0 ? ctx.getResources().getString(id) : null;
        }
    }

    static {
        // Runs at class initialization, before any static method can read the set. With these four
        // symbols, "user_name.1" is a valid password, while "pass word" fails on the space.
        ALLOWED_SYMBOLS.add('-');
        ALLOWED_SYMBOLS.add('_');
        ALLOWED_SYMBOLS.add('@');
        ALLOWED_SYMBOLS.add('.');
    }
}
