/*
 * Derives a cache key for one request from the stored binding code, the service URL and the form
 * parameters. It then keeps the response checksum in a SharedPreferences file named by that key.
 * The constructor must run first, because it computes the key and opens the preferences.
 * saveContent writes the checksum and getContentMd5 reads it back.
 */
package com.fenrazo.common.locatedb;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrazo.common.GlobalApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存客户端信息
 */
public class ContentCache {

    private String cacheKey;
    private Context context = GlobalApplication.getInstance();
    private SharedPreferences prefs;

    /**
     * 根据上下文构造一个缓存客户端信息的
     */
    public ContentCache(String serviceUrl, Map<String, Object> formParams) {

        // The binding code comes from the "id" entry and is empty if unset, so the same request
        // gives a different key for each binding.
        SharedPreferences shared = context.getSharedPreferences("fenrazoBindingCode", 0);
        String bindingCode = shared.getString("id", "");

        if (formParams == null) {
            // A null map is treated like an empty one, so the key text is the URL followed by
            // "{}".
            String keyCode = serviceUrl + new HashMap<String, Object>().toString();
            this.cacheKey = DigestUtil.digest((bindingCode + keyCode).trim());
        } else {
            // session and checksum entries are not part of the cache key
            if (formParams.containsKey("sessionId") || formParams.containsKey("contentMD5")) {
                // Removing through the key-set iterator deletes these entries from the caller's
                // own map.
                Iterator<String> iterator = formParams.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if ("sessionId".equals(key)) {
                        iterator.remove();
                        continue;
                    }
                    if ("contentMD5".equals(key)) {
                        iterator.remove();
                        continue;
                    }
                }
            }
            // Sorting the keys into a LinkedHashMap makes the key text independent of the map's
            // order: {b=2, a=1} and {a=1, b=2} both give "{a=1, b=2}".
            Object[] keyArray = formParams.keySet().toArray();
            Arrays.sort(keyArray);
            Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
            for (int i = 0; i < formParams.size(); i++) {
                resultMap.put((String) keyArray[i], formParams.get(keyArray[i]));
            }
            String keyCode = serviceUrl + resultMap.toString();
            this.cacheKey = DigestUtil.digest((bindingCode + keyCode).trim());
        }
        // Each distinct key gets its own preferences file.
        this.prefs = context.getSharedPreferences(this.cacheKey, 0);
    }

    /**
     * Stores a digest of the checksum under the cache key and the raw checksum under "contentMD5".
     * commit writes synchronously.
     */
    public void saveContent(String contentMD5) {
        SharedPreferences.Editor editor = prefs.edit();
        String contentDigest = DigestUtil.digest(contentMD5);
        editor.putString(this.cacheKey, contentDigest);
        editor.putString("contentMD5", contentMD5);
        editor.commit();
    }

    /**
     * Returns an empty string when nothing has been saved for this key.
     */
    public String getContentMd5() {
        return prefs.getString("contentMD5", "");
    }
}
