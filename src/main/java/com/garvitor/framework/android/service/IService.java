/*
 * Empty marker interface for services that an activity can register.
 */
package com.garvitor.framework.android.service;

public interface IService {
}
