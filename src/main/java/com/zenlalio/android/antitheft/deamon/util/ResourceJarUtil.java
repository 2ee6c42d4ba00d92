package com.zenlalio.android.antitheft.deamon.util;

import android.content.Context;

/** Looks a resource id up by type and name in the app's package; 0 when there is none. */
public class ResourceJarUtil {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
