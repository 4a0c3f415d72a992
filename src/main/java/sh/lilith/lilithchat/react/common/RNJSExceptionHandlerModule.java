/*
 * Receives JavaScript error reports over the bridge and forwards them as a Throwable to a
 * crash-reporting class found by reflection. reportError joins the description, component stack,
 * JS engine name and stack frames into one message, in that order, and reports only when the
 * result is non-empty.
 */
package sh.lilith.lilithchat.react.common;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.lang.reflect.Method;

public class RNJSExceptionHandlerModule extends ReactContextBaseJavaModule {

    public RNJSExceptionHandlerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void reportError(final ReadableMap error) {
        String errorString = "";
        // Each piece is appended only if its key is present; e.g. a report holding only errordesc
        // "boom" produces "boom\n\n".
        if (error.hasKey("errordesc")) {
            String errorDesc = error.getString("errordesc");
            errorString += errorDesc + "\n\n";
        }

        if (error.hasKey("error")) {
            ReadableMap errorObj = error.getMap("error");
            if (errorObj.hasKey("componentStack")) {
                errorString += "This error is located at: \n " + errorObj.getString("componentStack");
            }

            if (errorObj.hasKey("jsEngine")) {
                errorString += ", js engine: " + errorObj.getString("jsEngine");
            }
        }

        if (error.hasKey("stackframes")) {
            errorString += ", stack : \n";
            errorString += error.getString("stackframes");
        }
        if (!TextUtils.isEmpty(errorString)) {
            reportBugly(errorString);
        }
    }

    // Bugly is called through reflection, so it is only used when present
    private void reportBugly(String errorString) {
        try {
            // A missing class or method, or a failure inside the call, ends in the catch below and
            // only prints a stack trace.
            Class<?> clazz = Class.forName("com.tencent.bugly.crashreport.CrashReport");
            Method method = clazz.getMethod("postCatchedException", Throwable.class);
            // The method is static, so the receiver is null; the Throwable carries the joined JS
            // message as its text.
            method.invoke(null, new Throwable(errorString));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "LLCJSExceptionHandler";
    }

}
