/*
 * Network connection contract exposing an HTTP status line and a body stream after connect().
 */
package com.garvitor.framework.android.net;

import java.io.InputStream;

import org.apache.http.StatusLine;

public interface Connection {
    public void connect();
    public boolean hasResponse();

    public StatusLine getStatus();
    public InputStream getContent();
}
