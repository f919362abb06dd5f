/*
 * URL stream handler that passes connection opening, with or without a proxy, to q20 and reports
 * the default port for its protocol.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

final class e20 extends URLStreamHandler {
    final String a;
    final q20 b;

    e20(q20 delegate, String protocol) {
        this.b = delegate;
        this.a = protocol;
    }

    @Override
    protected final int getDefaultPort() {
        // Only http (80) and https (443) are handled; any other protocol string throws
        // AssertionError.
        if (this.a.equals("http")) {
            return 80;
        }
        if (this.a.equals("https")) {
            return 443;
        }
        throw new AssertionError();
    }

    @Override
    protected final URLConnection openConnection(URL url) {
        return this.b.i(url);
    }

    @Override
    protected final URLConnection openConnection(URL url, Proxy proxy) {
        return this.b.j(url, proxy);
    }
}
