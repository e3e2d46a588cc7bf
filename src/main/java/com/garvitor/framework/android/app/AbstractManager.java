package com.garvitor.framework.android.app;

/**
 * Base of the application's singleton managers.
 */
public abstract class AbstractManager {
}
