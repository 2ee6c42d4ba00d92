package com.gallavio.android;

/**
 * EDIT THIS FILE TO CHANGE CONFIGURATION OPTIONS FOR THE BUILD
 */
public class BuildInfo {
    public static final String PACKAGE_NAME = "com.zalrelor.android";

    /**
     * This is the version of the build, also used as the User Agent version
     */
    public static final String VERSION = "10.0.4 (debug)";

    /**
     * This specifies if the build is done for unit test or for release
     */
    public static final boolean UNIT_TEST = false;
    
    /**
     * This specifies the mode of the build. It should be set to "debug" for debug builds
     * and to "release" for release.
     */
    public static final String MODE = "debug";

    /**
     * The date of the build
     */
    public static final String DATE = "20130619";

    /**
     * This specifies if test recording is enabled
     */
    public static final boolean TEST_RECORDING_ENABLED = false;

    /**
     * Returns true if the current build is in debug mode
     */
    public static final boolean isInDebugMode() {
        return MODE.equalsIgnoreCase("debug");
    }
}
