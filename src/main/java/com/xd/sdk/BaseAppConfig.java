package com.xd.sdk;

/**
 * SDK settings handed to BaseApplication.onSetConfig.
 */
public class BaseAppConfig {
    /**
     * Switches verbose logging (L.v) on.
     */
    public boolean Debug;

    /**
     * Directory of the image disk cache. Used as a plain prefix, so it must end with a separator.
     */
    public String ImageCachedPath;

    /**
     * Directory that CrashHandler writes its crash logs to.
     */
    public String CrashLogPath;

    public BaseAppConfig() {
    }
}
