/*
 * Extends Command with an execute method turning a JsonReader's content into T items.
 */
package com.garvitor.framework.android.io;

import android.util.JsonReader;

import com.garvitor.framework.android.pattern.Command;

import java.util.List;

public interface Parser<T> extends Command {
	public List<T> execute(JsonReader reader);
}
