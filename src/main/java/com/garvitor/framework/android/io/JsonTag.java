/*
 * Holds one immutable name string, which toString returns; the public constructor sets it empty.
 */
package com.garvitor.framework.android.io;

public class JsonTag {

	public final String mName;

	public JsonTag() {
		this("");
	}

	protected JsonTag(final String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
