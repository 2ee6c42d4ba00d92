/*
 * Loads a properties file from the app's assets into one static Properties and serves typed
 * lookups from it, each with a caller-supplied default. setContext must run before any lookup can
 * see file values. Until then, or if the file cannot be opened or read, each getter returns its
 * default. The typed getters read text through getString and fall back to the default when parsing
 * fails.
 */
package com.zalrelor.push.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class AssetsUtil
{

    /**
     * Stays null until setContext runs; after that it is never null, because getProperties returns
     * an empty set on failure.
     */
    private static Properties props = null;

    /**
     * Loads the properties file from the assets of the given Context.
     * 
     * @param context The Context value.
     */
    public static void setContext(Context context)
    {
        props = getProperties(context);
    }

    public static String getString(String name, String defaultValue)
    {
        if (props != null)
        {
            return props.getProperty(name, defaultValue);
        }
        return defaultValue;
    }

    /**
     * A missing or unparsable value, such as 12a, returns defaultValue; trailing spaces, which
     * Properties keeps in values, also make parsing fail.
     */
    public static int getInt(String name, int defaultValue)
    {
        String prop = getString(name, String.valueOf(defaultValue));
        try
        {
            return Integer.parseInt(prop);

        }
        catch (Exception e)
        {

        }
        return defaultValue;
    }

    public static long getLong(String name, long defaultValue)
    {
        String prop = getString(name, String.valueOf(defaultValue));
        try
        {
            return Long.parseLong(prop);

        }
        catch (Exception e)
        {

        }
        return defaultValue;
    }

    /**
     * Boolean.parseBoolean never throws, so any text other than true (ignoring case) gives false
     * rather than defaultValue.
     */
    public static boolean getBoolean(String name, boolean defaultValue)
    {
        String prop = getString(name, String.valueOf(defaultValue));
        try
        {
            return Boolean.parseBoolean(prop);

        }
        catch (Exception e)
        {

        }
        return defaultValue;
    }

    private static Properties getProperties(Context context)
    {
        InputStream is = null;
        Properties props = new Properties();
        try
        {
            is = context.getAssets().open(Constants.PROPERTIES_NAME);

            props.load(is);
        }
        catch (Exception e)
        {
        }
        finally
        {
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(Exception e)
                {
                    
                }
            }
        }
        return props;
    }
    
}
