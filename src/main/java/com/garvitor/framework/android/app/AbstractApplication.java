package com.garvitor.framework.android.app;

import android.app.Application;

/**
 * Base application of the framework: keeps the running instance and the tag that
 * {@link com.garvitor.framework.android.utils.Logger} writes under.
 */
public abstract class AbstractApplication extends Application {

    private static AbstractApplication sApplication;

    public AbstractApplication() {
        sApplication = this;
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * The running application's tag, or "" before it exists.
     */
    public static String getTag() {
        return sApplication != null ? sApplication.getAppTag() : "";
    }

    protected abstract String getAppTag();
}
