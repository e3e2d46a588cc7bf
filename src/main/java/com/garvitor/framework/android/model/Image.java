/*
 * Base for parcelable image models that are also JSON nodes and expose a path.
 */
package com.garvitor.framework.android.model;

import com.garvitor.framework.android.io.IJsonNode;

public abstract class Image implements IJsonNode, Model {
    public abstract String getPath();
}
