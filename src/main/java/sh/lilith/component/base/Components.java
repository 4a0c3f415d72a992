/*
 * Owns one instance per component class for a single activity, building each by reflection on
 * first registration and keeping a de-duplicated listener list beside it. Every activity callback
 * is fanned out to the mounted instances. A component is mounted when its class is first
 * registered and unmounted when its last listener is removed, so its lifetime follows its
 * listeners. The builder only collects class-to-listener lists; build hands them to the
 * constructor, which registers each entry through the same path as a later registerComponent call.
 * State is kept in a plain HashMap, so registration, lookup and forwarding follow hash order, not
 * call order.
 */
package sh.lilith.component.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 组件管理器。
 *
 * 组件各自实现单独的功能，并通过组件的回调接口回调。Components负责管理这些组件实例、注册这些组件实例、并把Activity的回调转发给组件。
 * Components是线程不安全的，应尽量在主线程使用。
 * 通过{@link Components.Builder}来创建实例。
 */

public class Components implements ICallback {

    /**
     * Weak so the manager does not keep the activity alive; getActivity returns null once it is
     * collected, and that null is then what mount and unmount receive.
     */
    private final WeakReference<Activity> activityWeakReference;

    /**
     * Keyed by component class; each holder pairs the single instance with its listeners, and a
     * class stays a key from its successful mount until its last listener is removed.
     */
    private final Map<Class, ComponentHolder> registeredComponents;

    private Components(Activity activity, Map<Class, List<ComponentListener>> initialComponents) {
        activityWeakReference = new WeakReference<>(activity);
        registeredComponents = new HashMap<>();
        if (initialComponents != null && !initialComponents.isEmpty()) {
            // Each entry goes through the list overload, so a class that fails to build or mount
            // makes the builder's build call throw.
            for (Iterator<Map.Entry<Class, List<ComponentListener>>> it = initialComponents.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Class, List<ComponentListener>> entry = it.next();
                registerComponent(entry.getKey(), entry.getValue());
            }
        }
    }

    private Activity getActivity() {
        return activityWeakReference == null ? null : activityWeakReference.get();
    }

    /**
     * {@code 注册一个带监听器的组件}
     *
     * @param componentClass  组件类实例，不能为null。
     * @param componentListener   组件监听器类的实例，不能为null，不能重复。
     */
    public <T extends ComponentListener, S extends Component<T>> void registerComponent(Class<S> componentClass,
                                                                                        T componentListener) {
        if (componentClass == null || componentListener == null) {
            return;
        }
        try {
            // The holder is put in the map before mount so that the component's onMount already
            // sees itself registered through hasComponent, getComponent and getListeners.
            if (!registeredComponents.containsKey(componentClass)) {
                ComponentHolder<T, S> componentHolder = new ComponentHolder<>(componentClass);
                registeredComponents.put(componentClass, componentHolder);
                componentHolder.component.mount(this, getActivity());
            }
            ComponentHolder<T, S> componentHolder = registeredComponents.get(componentClass);
            if (componentHolder != null) {
                // Duplicates are judged by equals; registering the same listener twice keeps one
                // entry, so a single unregister removes it.
                if (!componentHolder.componentListeners.contains(componentListener)) {
                    componentHolder.componentListeners.add(componentListener);
                }
            }
        } catch (Exception e) {
            // A class that cannot be built or mounted stays unregistered, and the caller is told.
            registeredComponents.remove(componentClass);
            throw new RuntimeException(e);
        }
    }

    /**
     * {@code 注册一个带监听器的组件}
     * @param componentClass        组件类实例，不能为null。
     * @param componentListeners    组件监听器实例的列表，所有实例不能为null，不能重复。
     */
    public <T extends ComponentListener, S extends Component<T>> void registerComponent(Class<S> componentClass,
                                                                                        List<T> componentListeners) {
        // A null list returns without effect, but an empty list still builds and mounts the
        // component with no listeners attached.
        if (componentClass == null || componentListeners == null) {
            return;
        }
        try {
            if (!registeredComponents.containsKey(componentClass)) {
                ComponentHolder<T, S> componentHolder = new ComponentHolder<>(componentClass);
                registeredComponents.put(componentClass, componentHolder);
                componentHolder.component.mount(this, getActivity());
            }
            ComponentHolder<T, S> componentHolder = registeredComponents.get(componentClass);
            if (componentHolder != null) {
                for (T listener : componentListeners) {
                    if (!componentHolder.componentListeners.contains(listener)) {
                        componentHolder.componentListeners.add(listener);
                    }
                }
            }
        } catch (Exception e) {
            // A class that cannot be built or mounted stays unregistered, and the caller is told.
            registeredComponents.remove(componentClass);
            throw new RuntimeException(e);
        }
    }

    /**
     * {@code 注销一个带监听器的组件}
     *
     * @param componentClass  组件类实例，不能为null，必须已经注册。
     * @param componentListener   组件监听器实例，不能为null，必须已经注册，否则无意义。
     */
    public <T extends ComponentListener, S extends Component<T>> void unregisterComponent(Class<S> componentClass,
                                                                                          T componentListener) {
        if (componentClass == null) {
            return;
        }
        // Unregistering a class that was never registered, or was already dropped, changes
        // nothing.
        if (!registeredComponents.containsKey(componentClass)) {
            return;
        }
        ComponentHolder<T, S> componentHolder = registeredComponents.get(componentClass);
        // A null listener changes nothing, so it cannot be used to force an unmount.
        if (componentListener == null || componentHolder == null) {
            return;
        }
        // Only removing the last listener unmounts the component and drops its holder, so a later
        // register call mounts a new one.
        componentHolder.componentListeners.remove(componentListener);
        if (componentHolder.componentListeners.isEmpty()) {
            // unmount precedes removal, so during onUnmount the component is still registered and
            // getListeners returns an empty list rather than null.
            componentHolder.component.unmount(this, getActivity());
            registeredComponents.remove(componentClass);
        }
    }

    public boolean hasComponent(Class<? extends Component> componentClass) {
        if (componentClass == null) {
            return false;
        }
        return registeredComponents.containsKey(componentClass);
    }

    /**
     * {@code 获取一个组件}
     *
     * @param componentClass 组件类实例，不能为null，必须已经注册。
     */
    @SuppressWarnings("unchecked")
    public <S extends Component> S getComponent(Class<S> componentClass) {
        if (componentClass == null) {
            return null;
        }
        // Returns the shared instance itself, not a copy, so callers act on the mounted component
        // directly.
        return (S) registeredComponents.get(componentClass).component;
    }

    /**
     * {@code 获取一个组件所有的监听}
     *
     * @param componentClass 组件类实例，不能为null，必须已经注册。
     */
    @SuppressWarnings("unchecked")
    public <T extends ComponentListener, S extends Component<T>> List<T> getComponentListeners(
            Class<S> componentClass) {
        if (componentClass == null) {
            return null;
        }
        // A copy is returned so that callers and components can iterate it while listeners are
        // added or removed.
        return new ArrayList<>(
                ((ComponentHolder<T, S>) registeredComponents.get(componentClass)).componentListeners);
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Adding a new component class or removing the last listener of one from inside any
        // forwarded callback changes the map mid-iteration, which the HashMap iterator answers
        // with ConcurrentModificationException.
        for (Iterator<ComponentHolder> it = registeredComponents.values().iterator();
             it.hasNext(); ) {
            ComponentHolder componentHolder = it.next();
            componentHolder.component.onActivityCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // Destroy is only forwarded; components stay mounted and their listeners stay registered
        // until unregisterComponent removes them.
        for (Iterator<ComponentHolder> it = registeredComponents.values().iterator();
             it.hasNext(); ) {
            ComponentHolder componentHolder = it.next();
            componentHolder.component.onActivityDestroy(activity);
        }
    }

    @Override
    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        for (Iterator<ComponentHolder> it = registeredComponents.values().iterator();
             it.hasNext(); ) {
            ComponentHolder componentHolder = it.next();
            componentHolder.component.onActivityConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    public void onActivitySetRequestedOrientation(Activity activity, int requestedOrientation) {
        for (Iterator<ComponentHolder> it = registeredComponents.values().iterator();
             it.hasNext(); ) {
            ComponentHolder componentHolder = it.next();
            componentHolder.component.onActivitySetRequestedOrientation(activity, requestedOrientation);
        }
    }

    @Override
    public void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {
        for (Iterator<ComponentHolder> it = registeredComponents.values().iterator();
             it.hasNext(); ) {
            ComponentHolder componentHolder = it.next();
            componentHolder.component.onActivityWindowFocusChanged(activity, hasFocus);
        }
    }

    @Override
    public void onActivityResult(Activity activity,
                                 int requestCode, int resultCode, Intent data) {
        for (Iterator<ComponentHolder> it = registeredComponents.values().iterator();
             it.hasNext(); ) {
            ComponentHolder componentHolder = it.next();
            componentHolder.component.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 组件管理器建造者类。
     *
     * 通过调用{@link #withComponent(Class, ComponentListener)}传入组件类实例和监听器类实例，两者都不能为null。
     * 需要注册多少个组件便调用多少次。
     */
    public static class Builder {
        private final Activity activity;
        /**
         * Collects listener lists per class; nothing is built or mounted until build, so no
         * component exists before then.
         */
        private final Map<Class, List<ComponentListener>> registeredComponents;

        /**
         * @param activity 要使用组件的Activity实例，不可以为null。
         */
        public Builder(Activity activity) {
            this.activity = activity;
            this.registeredComponents = new HashMap<>();
        }

        /**
         * {@code 注册一个带监听器的组件}
         *
         * @param componentClass  组件类实例，不能为null。
         * @param componentListener   组件监听器类的实例，不能为null。
         */
        public <T extends ComponentListener, S extends Component<T>> Builder withComponent(
                Class<S> componentClass,
                T componentListener) {
            if (componentClass == null || componentListener == null) {
                return this;
            }
            // The first call for a class creates its list; later calls append, skipping any
            // listener equal to one already present.
            if (!registeredComponents.containsKey(componentClass)) {
                registeredComponents.put(componentClass, new ArrayList<ComponentListener>());
            }
            List<ComponentListener> componentListeners = registeredComponents.get(componentClass);
            if (!componentListeners.contains(componentListener)) {
                componentListeners.add(componentListener);
            }
            return this;
        }

        /**
         * 创建出Components实例。
         *
         * @return 组件管理器实例。
         */
        public Components build() {
            // Calling build twice yields two managers, each with its own component instances
            // mounted to the same activity.
            return new Components(activity, registeredComponents);
        }
    }

    /**
     * Built only by reflection through the component class's no-argument constructor;
     * setAccessible lets a protected or private constructor be used, and any failure is thrown on
     * to registerComponent.
     */
    private static class ComponentHolder<T extends ComponentListener, S extends Component<T>> {

        public S component;
        /**
         * Kept in insertion order; getComponentListeners hands out copies of this list.
         */
        public List<T> componentListeners;

        @SuppressWarnings("unchecked")
        public ComponentHolder(Class<S> componentClass) throws Exception {
            Constructor<S> constructor = componentClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            component = constructor.newInstance();
            componentListeners = new ArrayList<>();
        }
    }
}
