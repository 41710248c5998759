package com.valmera.andijon_blis.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Connections {
    /**
     * Opens a GET connection to the URL; the caller reads and disconnects it.
     */
    public static HttpURLConnection openGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.connect();
        return connection;
    }
}
