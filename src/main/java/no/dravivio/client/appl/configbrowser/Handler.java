/*
 * URL stream handler that logs each URL at debug level and opens it as a
 * ConfigBrowser.ConfigURLConnection.
 */
package no.dravivio.client.appl.configbrowser;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    protected URLConnection openConnection(URL url) {
        ConfigBrowser.log.debug("Open Connection: " + url);
        return new ConfigBrowser.ConfigURLConnection(url);
    }


    /**
     * Port, query and fragment are ignored, so URLs that differ only there count as the same file.
     */
    protected boolean sameFile(URL u1, URL u2) {
        return u1.getProtocol().equals(u2.getProtocol()) && u1.getHost().equals(u2.getHost()) && u1.getPath().equals(u2.getPath());
    }
}
