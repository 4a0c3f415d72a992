// Stand-in for React Native's ReactInstanceManagerBuilder: where the bundle comes from (a file or
// an asset) and which packages the instance gets.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {

    private final List<ReactPackage> packages = new ArrayList<ReactPackage>();
    private Application application;
    private String jsBundleFile;
    private String bundleAssetName;

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        this.jsBundleFile = jsBundleFile;
        this.bundleAssetName = null;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        this.bundleAssetName = bundleAssetName;
        this.jsBundleFile = null;
        return this;
    }

    /** The developer menu and bundle server are not part of this stand-in. */
    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        return this;
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManager build() {
        if (application == null || (jsBundleFile == null && bundleAssetName == null)) {
            throw new IllegalStateException("application and a JS bundle are needed");
        }
        return new ReactInstanceManager(application, jsBundleFile, bundleAssetName, new ArrayList<ReactPackage>(packages));
    }
}
