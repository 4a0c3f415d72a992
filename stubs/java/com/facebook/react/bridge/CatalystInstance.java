// Stand-in for React Native's bridge (com.facebook.react.bridge.CatalystInstance). There is no JS
// engine here: the instance keeps the bundle it was started from, the registered native modules
// and view managers, and plays the JS side. JS calls into native code go through callNativeMethod
// (a @ReactMethod by name, bridge-style arguments, the Promise's outcome) and createView /
// updateView (a view manager by name, its @ReactProp props); what native code sends to JS (device
// events, view events) is printed as "[js] module.method(args)" and kept in jsCalls().
package com.facebook.react.bridge;

import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalystInstance {

    /** A Promise as JS sees it: pending until native code resolves it. */
    public static class JsPromise implements Promise {
        public boolean settled;
        public Object value;

        @Override
        public void resolve(Object value) {
            this.settled = true;
            this.value = value;
        }
    }

    private final String sourceURL;
    private final String bundle;
    private final ReactApplicationContext reactContext;
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<String, NativeModule>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<String, ViewManager>();
    private final Map<Integer, View> views = new HashMap<Integer, View>();
    private final Map<Integer, ViewManager> viewOwners = new HashMap<Integer, ViewManager>();
    private final List<String> jsCalls = Collections.synchronizedList(new ArrayList<String>());

    public CatalystInstance(ReactApplicationContext reactContext, String sourceURL, String bundle) {
        this.reactContext = reactContext;
        this.sourceURL = sourceURL;
        this.bundle = bundle;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    /** The bundle's text, as read when the instance started. */
    public String getBundle() {
        return bundle;
    }

    public void registerModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public void registerViewManager(ViewManager viewManager) {
        viewManagers.put(viewManager.getName(), viewManager);
    }

    public Collection<NativeModule> getNativeModules() {
        return nativeModules.values();
    }

    public NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    public Collection<ViewManager> getViewManagers() {
        return viewManagers.values();
    }

    /** What JS got from native code so far, e.g. "RCTDeviceEventEmitter.emit(LLCMsgQCallEvent, {...})". */
    public List<String> jsCalls() {
        synchronized (jsCalls) {
            return new ArrayList<String>(jsCalls);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("toString") ? jsInterface.getSimpleName() : null;
                }
                String call = jsInterface.getSimpleName() + "." + method.getName() + "(" + join(args) + ")";
                System.out.println("[js] " + call);
                jsCalls.add(call);
                return null;
            }
        });
    }

    private static String join(Object[] args) {
        if (args == null) {
            return "";
        }
        String s = Arrays.toString(args);
        return s.substring(1, s.length() - 1);
    }

    /**
     * JS calls a @ReactMethod of a registered module: numbers, booleans, strings and bridge maps
     * are passed as the bridge passes them; a Promise parameter gets a JsPromise, which is returned
     * (null for a method without one).
     */
    public JsPromise callNativeMethod(String moduleName, String methodName, Object... args) throws Throwable {
        NativeModule module = nativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                JsPromise promise = null;
                int arg = 0;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Promise.class) {
                        values[i] = promise = new JsPromise();
                    } else {
                        values[i] = convert(args[arg++], types[i]);
                    }
                }
                try {
                    method.invoke(module, values);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                return promise;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName);
    }

    static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            } else if (type == float.class || type == Float.class) {
                return n.floatValue();
            }
            return n.doubleValue();
        }
        return value;
    }

    /** JS creates a view of a registered view manager in a screen over the given activity. */
    public View createView(android.content.Context activity, int tag, String className, ReadableMap props) {
        ViewManager manager = viewManagers.get(className);
        if (manager == null) {
            throw new IllegalArgumentException("no view manager " + className);
        }
        View view = manager.createView(new ThemedReactContext(reactContext, activity));
        view.setId(tag);
        views.put(tag, view);
        viewOwners.put(tag, manager);
        updateView(tag, props);
        return view;
    }

    /** JS sets props of a view it created; the manager then ends the update transaction. */
    @SuppressWarnings("unchecked")
    public void updateView(int tag, ReadableMap props) {
        viewOwners.get(tag).updateProperties(views.get(tag), props);
    }
}
