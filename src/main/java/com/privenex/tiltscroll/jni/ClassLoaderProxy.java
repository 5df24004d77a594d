/*
 * Holds one lazily built instance through a nested holder class, whose only job is to return the
 * class loader that loaded this class.
 */
package com.privenex.tiltscroll.jni;

public class ClassLoaderProxy {
    static String TAG = ClassLoaderProxy.class.getSimpleName();

    private static class Loader {
        private static final ClassLoaderProxy INSTANCE = new ClassLoaderProxy();
    }



    public static ClassLoaderProxy getInstance() {
        return Loader.INSTANCE;
    }

    public ClassLoader getClassLoader(){
        return getClass().getClassLoader();
    }

}
