/*
 * Single-method action interface: execute() takes no arguments and returns nothing.
 */
package com.garvitor.framework.android.pattern;

public interface Command {
    public void execute();
}
