package com.garvitor.framework.android.location.direction.model;

/**
 * One loaded direction, as handed to {@link com.garvitor.framework.android.location.direction.DCACallBack}.
 */
public class GDirection {
}
