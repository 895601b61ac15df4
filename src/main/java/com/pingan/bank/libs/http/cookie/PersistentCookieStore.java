/*
 * Keeps cookies in a synchronized in-memory map, keyed by the host of the URI they arrived with.
 * get returns the cookies stored under exactly the given URI, plus any others whose domain matches
 * its host. get and getCookies drop expired cookies as they scan. Every list returned is an
 * unmodifiable copy, and removeAll empties the map.
 */
package com.pingan.bank.libs.http.cookie;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PersistentCookieStore implements CookieStore {

    private Map<URI, List<HttpCookie>> cookies = new HashMap<>();

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie == null");
        }

        // Keying by host alone means different paths, ports or schemes on one host share a list:
        // both become a key with scheme http and no port or path.
        uri = normalizeUri(uri);
        List<HttpCookie> cookiesForUri = cookies.get(uri);
        if (cookiesForUri == null) {
            cookiesForUri = new ArrayList<>();
            cookies.put(uri, cookiesForUri);
        } else {
            // Removing an equal cookie first lets the newest value win without a duplicate.
            // HttpCookie equality compares name, domain and path.
            cookiesForUri.remove(cookie);
        }
        cookiesForUri.add(cookie);
    }

    /**
     * Keeps only the host of the URI. A null URI stays null.
     */
    private URI normalizeUri(URI uri) {
        if (uri == null) {
            return null;
        }
        try {
            return new URI("http", uri.getHost(), null, null);
        } catch (URISyntaxException e) {
            // If building the host-only URI fails, the original URI is kept as the key.
            return uri;
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri == null");
        }

        List<HttpCookie> result = new ArrayList<>();

        // add all equals uri
        List<HttpCookie> cookiesForUri = cookies.get(uri);
        if (cookiesForUri != null) {
            for (Iterator<HttpCookie> i = cookiesForUri.iterator(); i.hasNext(); ) {
                HttpCookie cookie = i.next();
                if (cookie.hasExpired()) {
                    i.remove();
                } else {
                    result.add(cookie);
                }
            }
        }

        // and all domain-matches matched uri
        for (Map.Entry<URI, List<HttpCookie>> entry : cookies.entrySet()) {
            if (uri.equals(entry.getKey())) {
                continue; // skip equals uri
            }
            for (Iterator<HttpCookie> i = entry.getValue().iterator(); i.hasNext(); ) {
                HttpCookie cookie = i.next();
                // Cookies filed under other keys are included only when their domain attribute
                // matches the requested host. The contains check keeps a cookie from being listed
                // twice.
                if (!HttpCookie.domainMatches(cookie.getDomain(), uri.getHost())) {
                    continue; // skip not domain-matches
                }
                // Expired cookies are removed through the iterator, so reading also prunes the
                // store.
                if (cookie.hasExpired()) {
                    i.remove();
                } else if (!result.contains(cookie)) {
                    result.add(cookie);
                }
            }
        }

        return Collections.unmodifiableList(result);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();

        for (List<HttpCookie> cookiesForUri : cookies.values()) {
            for (Iterator<HttpCookie> i = cookiesForUri.iterator(); i.hasNext(); ) {
                HttpCookie cookie = i.next();
                if (cookie.hasExpired()) {
                    i.remove();
                } else if (!result.contains(cookie)) {
                    result.add(cookie);
                }
            }
        }

        return Collections.unmodifiableList(result);
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> allUris = new ArrayList<>(cookies.keySet());

        // the null key is not reported
        allUris.remove(null);

        return Collections.unmodifiableList(allUris);
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie == null");
        }

        // The URI is normalised as in add, so the removal finds the list the cookie was filed
        // under.
        List<HttpCookie> cookiesForUri = cookies.get(normalizeUri(uri));
        return cookiesForUri != null
                && cookiesForUri.remove(cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        // Returns whether anything was stored before the map was cleared.
        boolean result = !cookies.isEmpty();
        cookies.clear();
        return result;
    }
}
