/*
 * Base for a single feature that a Components manager creates, mounts and unmounts, and to which
 * it forwards activity callbacks. Mounting stores a weak link back to the manager. Through that
 * link the component later looks up its own listeners by its runtime class. The callback bodies
 * are empty so that subclasses override only the events they need.
 */
package sh.lilith.component.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 抽象组件类。
 *
 * 组件是实现某个特定功能的单一组件实例。它把Activity回调封装，并通过组件独立的回调接口将功能回调到应用层。
 * 一个组件同一时间只能由一个Components实例使用，不能在多个Components之间共享。
 * 组件是线程不安全的，应尽量在主线程使用。
 */
public abstract class Component<T extends ComponentListener> implements ICallback {

    /**
     * Weak so the component never keeps its manager alive; it is null before the first mount and
     * cleared after unmount.
     */
    private WeakReference<Components> componentsReference;

    protected Component() {
    }

    /**
     * 组件被注册时的回调。
     */
    protected abstract void onMount(Components components, Activity activity);

    /**
     * 组件被反注册时的回调。
     */
    protected abstract void onUnmount(Components components, Activity activity);

    void mount(Components components, Activity activity) {
        // Set before onMount so that getComponents and getListeners already work inside it.
        componentsReference = new WeakReference<>(components);
        onMount(components, activity);
    }

    void unmount(Components components, Activity activity) {
        // onUnmount runs before the link is cleared, so a subclass can still reach its manager
        // while tearing down.
        onUnmount(components, activity);
        if (componentsReference != null) {
            componentsReference.clear();
        }
    }

    /**
     * 获取当前被使用的Components实例。
     *
     * @return 当前被使用的Components实例。
     */
    protected Components getComponents() {
        return componentsReferenceIsNull() ? null : componentsReference.get();
    }

    /**
     * 当前组件的所有注册监听器。
     *
     * @return 当前组件的所有注册监听器。
     */
    protected List<T> getListeners() {
        Components components;
        // Null when the component was never mounted, when the manager was collected, or when this
        // runtime class is no longer registered; otherwise a fresh copy of the listener list.
        return (!componentsReferenceIsNull()
                && (components = componentsReference.get()) != null
                && components.hasComponent(this.getClass()))
                ? components.getComponentListeners(this.getClass()) : null;
    }

    private boolean componentsReferenceIsNull() {
        return componentsReference == null;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onActivitySetRequestedOrientation(Activity activity, int requestedOrientation) {

    }

    @Override
    public void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
