/*
 * Declares an empty interface with no methods, shared as a common type.
 */
package com.garvitor.framework.android.io;

public interface IJsonNode {
}
