package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager 0: the user logged in now, and session values such as "activate_code" and
 * "notify_url".
 */
public class LoginSession implements WorkerHolder {

    /**
     * volatile, so a user set on one thread is seen by readers on other threads without a lock.
     */
    private volatile User currentUser;
    /**
     * HashMap is not thread-safe, so every access below locks on it.
     */
    private final Map<String, String> values = new HashMap<String, String>();

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Returns the same value as getCurrentUser.
     */
    public User getUser() {
        return currentUser;
    }

    public void setCurrentUser(User user) {
        this.currentUser = user;
    }

    public boolean hasValue(String key) {
        synchronized (values) {
            return values.containsKey(key);
        }
    }

    public String getValue(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    public void setValue(String key, String value) {
        synchronized (values) {
            values.put(key, value);
        }
    }

    /**
     * The session has no work of its own.
     */
    @Override
    public Object execute(String method, Object... args) {
        return null;
    }
}
