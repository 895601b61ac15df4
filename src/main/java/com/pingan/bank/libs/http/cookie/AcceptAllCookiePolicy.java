/*
 * Cookie policy that accepts every cookie from any URI; HttpManager installs it with the cookie
 * store.
 */
package com.pingan.bank.libs.http.cookie;

import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

public class AcceptAllCookiePolicy implements CookiePolicy {
    @Override
    public boolean shouldAccept(URI uri, HttpCookie cookie) {
        return true;
    }
}
