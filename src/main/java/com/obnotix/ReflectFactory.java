package com.obnotix;

import android.content.Context;

/** Loads a plug-in class by name and makes an instance of it. */
final class ReflectFactory {
    private ReflectFactory() {
    }

    /** With no loader given, the app's own class loader is used. */
    static Object create(Context context, SdkInfo sdkInfo, String className, ClassLoader loader,
            Class<?>[] types, Object[] args) throws Exception {
        try {
            ClassLoader from = loader != null ? loader : context.getClassLoader();
            return Class.forName(className, true, from).getDeclaredConstructor(types).newInstance(args);
        } catch (Exception e) {
            throw new Exception("plug-in " + sdkInfo.getName() + " " + sdkInfo.getVersion() + " not loaded", e);
        }
    }
}
