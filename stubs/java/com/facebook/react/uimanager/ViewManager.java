// Stand-in for React Native's ViewManager: makes the views of one JS component and sets their
// @ReactProp props, ending each update with onAfterUpdateTransaction.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public final T createView(ThemedReactContext reactContext) {
        // React Native also calls addEventEmitters on the new view; this stub only creates it.
        return createViewInstance(reactContext);
    }

    public void onDropViewInstance(T view) {
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public void updateProperties(T view, ReadableMap props) {
        ReadableMapKeySetIterator it = props.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(key)) {
                    Class<?> type = method.getParameterTypes()[1];
                    Object value;
                    // A null prop reaches the setter as null here; React Native passes the
                    // @ReactProp default, such as defaultBoolean, to a primitive parameter.
                    if (props.isNull(key)) {
                        value = null;
                    } else if (type == ReadableMap.class) {
                        value = props.getMap(key);
                    } else if (type == String.class) {
                        value = props.getString(key);
                    } else if (type == boolean.class || type == Boolean.class) {
                        value = props.getBoolean(key);
                    } else if (type == int.class || type == Integer.class) {
                        value = props.getInt(key);
                    } else {
                        value = props.getDouble(key);
                    }
                    try {
                        method.invoke(this, view, value);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        onAfterUpdateTransaction(view);
    }
}
