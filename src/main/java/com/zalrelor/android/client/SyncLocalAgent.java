/*
 * Calls a public method, named at run time and taking one Bundle, on a new instance of the sync
 * dispatcher class loaded by name, and returns its result. Any failure along the way is logged and
 * turns into null. The Context passed to the constructor is not kept.
 */
package com.zalrelor.android.client;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.android.common.log.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SyncLocalAgent {
    private static final String TAG = "SyncLocalAgent";

    public SyncLocalAgent(Context context) {
    }

    /**
     * Invokes a method call
     * 
     * @param command
     *            the method to invoke.
     * @param params
     *            the parameters for the method.
     */
    public Object invoke(String command, Bundle params) {
        try {
            Class srcClz = Class.forName("com.zalrelor.android.client.sync.SyncDispacher");
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is exactly Bundle, so any other command name lands in NoSuchMethodException.
            Method method = srcClz.getMethod(command, Bundle.class);
            // A fresh dispatcher is built on each call, so no state carries over between commands;
            // this needs a no-argument constructor it can reach.
            Object instance = srcClz.newInstance();
            return method.invoke(instance, params);
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "invoke NoSuchMethodException: " + command, e);
        } catch (IllegalAccessException e) {
            Log.error(TAG, "invoke IllegalAccessException: " + command, e);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "invoke IllegalArgumentException: " + command, e);
        } catch (InvocationTargetException e) {
            // The dispatcher's own exception is logged rather than the reflective wrapper.
            Log.error(TAG, "invoke InvocationTargetException: " + command, e.getTargetException());
        } catch (Exception e) {
            Log.error(TAG, "invoke Exception: " + command, e);
        } catch (Throwable t) {
            Log.error(TAG, "invoke Throwable: " + command, t);
        }
        // Null here cannot be told apart from a void command, which also yields null from invoke.
        return null;
    }

}
