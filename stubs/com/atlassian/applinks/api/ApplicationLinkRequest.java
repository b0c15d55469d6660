/*
 * Stand-in for JIRA's Application Links request (JIRA is not available here): a real HTTP request.
 */
package com.atlassian.applinks.api;

import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.Response;
import com.atlassian.sal.api.net.ResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens a plain HttpURLConnection with the stored method and headers, reads the whole body as
 * UTF-8 and passes it to the handler.
 */
public class ApplicationLinkRequest {
    private final Request.MethodType methodType;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public ApplicationLinkRequest(Request.MethodType methodType, String url) {
        this.methodType = methodType;
        this.url = url;
    }

    public void addHeader(String name, String value) {
        // A repeated header name replaces the earlier value here, while SAL's addHeader keeps
        // both.
        headers.put(name, value);
    }

    /**
     * Sends the request; the answer goes to {@code credentialsRequired} when the server answers 401, to {@code handle} otherwise.
     */
    public <R> R execute(ApplicationLinkResponseHandler<R> responseHandler) throws ResponseException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(methodType.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            Response response = new Response(connection.getResponseMessage(), read(body));
            connection.disconnect();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return responseHandler.credentialsRequired(response);
            }
            return responseHandler.handle(response);
        } catch (IOException e) {
            throw new ResponseException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
