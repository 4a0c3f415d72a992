/*
 * Loads a dex or jar through a DexClassLoader whose parent is the loader of DexInjector itself. It
 * then reads the dexElements arrays of both loaders by reflection, joins them with the new file's
 * elements first, and writes the result back into the main loader's pathList. Lookup walks that
 * array in order, so classes in the new file are found before same-named classes of the app.
 */
package com.galnotra.sdk;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.lang.reflect.Array;

public class DexInjector {

    /**
     * 加载dex或jar里面的dex文件，并把它的dexElements放到当前类加载器的dexElements前面
     * @param path dex路径
     * @param dexCacheDir 存放优化后dex的路径
     */
    public static void loadDex(String path, String dexCacheDir)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        /**
         * 优化后的dex文件存放目录
         */
        String odexPath = dexCacheDir;
        /**
         * native库搜索路径，这里直接使用dex路径
         */
        String libPath = path;
        // libPath is the dex path itself, used as the native library search path; optimized dex
        // output goes to dexCacheDir.
        DexClassLoader dexClassLoader = new DexClassLoader(path, odexPath, libPath, getPathClassLoader());
        Object dexPathListObj = getPathList(dexClassLoader);
        Object mainDexPathListObj = getPathList(getPathClassLoader());
        Object dexElementsObj = getDexElements(dexPathListObj);
        Object mainDexElementsObj = getDexElements(mainDexPathListObj);
        // The new elements come first: 2 new and 5 main elements give an array of 7 whose indices
        // 0 and 1 are the new ones.
        Object newDexElementsObj = mergeDexElements(dexElementsObj, mainDexElementsObj);
        Object newMainDexPathListObj = getPathList(getPathClassLoader());
        ReflectUtils.setFieldValue(newMainDexPathListObj, newMainDexPathListObj.getClass(), "dexElements", newDexElementsObj);
    }

    /**
     * The cast throws ClassCastException if this class was loaded by something other than a
     * PathClassLoader.
     */
    private static PathClassLoader getPathClassLoader() {
        return (PathClassLoader) DexInjector.class.getClassLoader();
    }

    private static Object getDexElements(Object pathList)
            throws IllegalAccessException, NoSuchFieldException {
        return ReflectUtils.getFieldValue(pathList, pathList.getClass(), "dexElements");
    }

    /**
     * pathList is declared on BaseDexClassLoader, so the field is looked up on that class rather
     * than on the runtime subclass.
     */
    private static Object getPathList(Object object)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return ReflectUtils.getFieldValue(object,
                Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * The element type comes from the first array, so both arrays must share a component type or
     * Array.set throws.
     */
    private static Object mergeDexElements(Object dexElements1, Object dexElements2) {
        Class<?> elementType = dexElements1.getClass().getComponentType();
        int firstLength = Array.getLength(dexElements1);
        int newLength = Array.getLength(dexElements2) + firstLength;
        Object result = Array.newInstance(elementType, newLength);
        for (int i = 0; i < newLength; i++) {
            if (i < firstLength) {
                Array.set(result, i, Array.get(dexElements1, i));
            } else {
                Array.set(result, i, Array.get(dexElements2, i - firstLength));
            }
        }
        return result;
    }
}
