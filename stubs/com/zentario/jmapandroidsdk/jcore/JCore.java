// Stand-in for the map SDK's JCore: the map server's host URL, the customer, and HTTP GETs to it.
package com.zentario.jmapandroidsdk.jcore;

import com.zentario.jmapandroidsdk.http.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class JCore {
    private final String hostUrl;
    private final int customerId;

    public JCore(String hostUrl, int customerId) {
        this.hostUrl = hostUrl;
        this.customerId = customerId;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public int getCustomerId() {
        return customerId;
    }

    /** GETs the URL; the body goes to onSuccess, a non-2xx status or an I/O failure to onError. */
    public void getRequest(String url, HttpClient.DownloadCallbacks callbacks) {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                callbacks.onError("HTTP " + status + " for " + url);
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            callbacks.onError(e.toString());
            return;
        }
        callbacks.onSuccess(body);
    }
}
