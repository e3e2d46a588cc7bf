/*
 * Listener identified by name. Activities key their listener table on getName().
 */
package com.garvitor.framework.android.service;

public interface IListener {
    String getName();
}
