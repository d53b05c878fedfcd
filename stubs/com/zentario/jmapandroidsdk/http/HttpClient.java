// Stand-in for the map SDK's HttpClient: the callbacks of a download that JCore makes.
package com.zentario.jmapandroidsdk.http;

public class HttpClient {
    public interface DownloadCallbacks {
        void onSuccess(String response);
        void onError(String message);
    }
}
