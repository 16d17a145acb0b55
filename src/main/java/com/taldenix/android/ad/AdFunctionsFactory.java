/*
 * Builds an AdFunctions implementation for an ad network by loading its class by name through
 * reflection, so the network's classes need not be present at build time. Any failure is logged
 * and replaced by a DummyAdFunctions that shows nothing. Failures include a missing class, no
 * constructor with the expected parameters, a constructor that throws, or a result that is not an
 * AdFunctions.
 */
package com.taldenix.android.ad;

import android.app.Activity;

import com.taldenix.android.nativeapp.commons.Logger;

import java.lang.reflect.Constructor;

public class AdFunctionsFactory {

    private static Logger logger = Logger.getInstance(AdFunctionsFactory.class);

    public static AdFunctions newInstanceGH(AdFunctions.AdDelegate delegate) {
        String className = "com.taldenix.android.ad.gh.GHViewFunctions";
        AdFunctions functions = null;
        try {
            Class<?> inflaterClass = Class.forName(className);
            Constructor<?> constructor = inflaterClass
                    .getDeclaredConstructor(AdFunctions.AdDelegate.class);
            // Lets a non-public constructor be called; the GH class must declare one taking only
            // an AdDelegate.
            constructor.setAccessible(true);
            Object object = constructor.newInstance(delegate);
            functions = (AdFunctions) object;
        } catch (Exception e) {
            logger.d("cannot get Read AdView,get Dummy one", e);
            functions = new DummyAdFunctions(delegate);
        }
        return functions;
    }

    public static AdFunctions newInstanceMOGO(AdFunctions.AdDelegate delegate, Activity con) {
        String className = "com.taldenix.android.ad.mogo.MOGOViewFunctions";
        AdFunctions functions = null;
        try {
            Class<?> inflaterClass = Class.forName(className);
            // The MOGO class must declare a constructor taking an AdDelegate and then an Activity,
            // in that order.
            Constructor<?> constructor = inflaterClass.getDeclaredConstructor(
                    AdFunctions.AdDelegate.class,Activity.class);
            constructor.setAccessible(true);
            Object object = constructor.newInstance(delegate, con);
            functions = (AdFunctions) object;
        } catch (Exception e) {
            logger.d("cannot get Read AdView,get Dummy one", e);
            functions = new DummyAdFunctions(delegate);
        }
        return functions;
    }
}
