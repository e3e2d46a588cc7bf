/*
 * Parcelable model with title, snippet, thumbnail and boxed coordinates that may be null.
 */
package com.garvitor.framework.android.model;

public interface MapModel extends Model {
    String getTitle();
    String getSnippet();
    String getThumbnail();
    Double getLatitude();
    Double getLongitude();
}
