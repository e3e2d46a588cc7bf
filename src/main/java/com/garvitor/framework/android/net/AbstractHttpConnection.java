/*
 * Subclasses build an HttpUriRequest from mUrl and pass it to connect, which executes it with a
 * new default Apache client and keeps the response. The Connection accessors then read the status
 * and the body from that response, giving false or null when there is none.
 */
package com.garvitor.framework.android.net;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClients;

/**
 * Runs one Apache HttpClient request and keeps its response.
 */
public abstract class AbstractHttpConnection implements Connection {
    protected String mUrl;
    protected HttpResponse mResponse;

    public AbstractHttpConnection(String url) {
        mUrl = url;
    }

    /**
     * Executes the request; on an I/O error there is no response.
     */
    protected void connect(HttpUriRequest request) {
        HttpClient client = HttpClients.createDefault();
        try {
            // A later call replaces the earlier response; on IOException the response is cleared,
            // so hasResponse reports the failure.
            mResponse = client.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            mResponse = null;
        }
    }

    @Override
    public boolean hasResponse() {
        return mResponse != null;
    }

    @Override
    public StatusLine getStatus() {
        return mResponse != null ? mResponse.getStatusLine() : null;
    }

    @Override
    public InputStream getContent() {
        // Returns null both when there is no response and when the response has no entity.
        if (mResponse == null || mResponse.getEntity() == null) {
            return null;
        }
        try {
            return mResponse.getEntity().getContent();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
