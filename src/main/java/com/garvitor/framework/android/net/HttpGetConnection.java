/*
 * Issues an HTTP GET with query parameters. Callers add or remove key/value pairs in a map.
 * connect() then appends them, percent-encoded, to mUrl, and passes the resulting HttpGet to the
 * superclass's connect. Parameters changed after connect() do not affect a request already built.
 */
package com.garvitor.framework.android.net;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;

public class HttpGetConnection extends AbstractHttpConnection {
    protected Map<String, String> mParamsMap;

    public HttpGetConnection(String url) {
        super(url);
        mParamsMap = new HashMap<String, String>();
    }

    /**
     * put replaces the value of an existing key. false is returned only when the protected map has
     * been set to null.
     */
    public boolean addParam(String key, String value){
        if (mParamsMap == null) {
            return false;
        }

        mParamsMap.put(key, value);
        return true;
    }

    @Override
    public void connect() {
        // Builds the query string, e.g. a=1 and b=2 gives "?a=1&b=2", with keys and values
        // percent-encoded; an empty map leaves the URL unchanged.
        StringBuilder buffer = new StringBuilder(100);
        if (mParamsMap != null && mParamsMap.size() > 0) {
            buffer.append("?");
            Set<Map.Entry<String, String>> entries = mParamsMap.entrySet();
            int size = entries.size();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                buffer.append(Uri.encode(key));
                buffer.append("=");
                buffer.append(Uri.encode(value));
                // size counts down the entries still to write, so '&' goes only between pairs.
                // With two entries it drops to 1 after the first pair, which appends '&', and to 0
                // after the last, which appends nothing.
                if (--size > 0) {
                    buffer.append("&");
                }
            }
        }

         // Pairs follow HashMap iteration order, not the order in which they were added.
         super.connect(new HttpGet(mUrl + buffer.toString()));
    }

    /**
     * Returns true only when the key was present. Removing an absent key leaves the map unchanged
     * and returns false.
     */
    public boolean removeParam(String key){
        if (mParamsMap != null && mParamsMap.containsKey(key)) {
            mParamsMap.remove(key);
            return true;
        }
        
        return false;
    }
}
