/*
 * Loads a class by name through the given loader and returns a new instance made with its
 * no-argument constructor, logging and raising WfbFatalError when the class cannot be found,
 * accessed or instantiated.
 */
package com.dranotia.es.wfb.model;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.WfbFatalError;

public class ClassCreationUtility {

    public static Object createInstanceOfClass(String name, ClassLoader classLoader) {
        WBLogger logger = WBLogger.getInstance(ClassCreationUtility.class);
        Object o = null;
        Class<?> cls;
        try {
            // Passing false loads the class without running its static initializers; they run at
            // the newInstance call instead.
            cls = Class.forName(name, false, classLoader);
            o = cls.newInstance();
        }
        catch (InstantiationException e) {
            logger.error("Unable to instantiate class with name " + name);
            throw new WfbFatalError();
        }
        catch (IllegalAccessException e) {
            logger.error("Unable to access class with name " + name + " or the constructor for " + name);
            throw new WfbFatalError();
        }
        catch (ClassNotFoundException e) {
            logger.error("Unable to locate class with name " + name);
            throw new WfbFatalError();
        }
        return o;
    }

}
