package com.valrara.support;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.cyberix.admin.Launcher;

/**
 * HTTP calls on the REST API the launcher serves (started once, on a free port).
 */
public final class Rest {

    private static String base;

    private Rest() {
    }

    private static synchronized String base() throws Exception {
        if (base == null) {
            base = "http://localhost:" + Launcher.serve(0).getAddress().getPort() + "/api/rest";
        }
        return base;
    }

    /** A request on the path with the body (none when null); a null content type or accept sends no such header. */
    private static HttpRequest request(String method, String path, String contentType, String accept, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base() + path));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        if (accept != null) {
            request.header("Accept", accept);
        }
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return request.build();
    }

    /** Sends the request and answers the response, its body as text. */
    public static HttpResponse<String> call(String method, String path, String contentType, String accept, String body) throws Exception {
        return HttpClient.newHttpClient().send(request(method, path, contentType, accept, body), HttpResponse.BodyHandlers.ofString());
    }

    /** POSTs the JSON (none when null) and answers the response, its body as bytes; no Accept, so answers default to JSON. */
    public static HttpResponse<byte[]> post(String path, String json) throws Exception {
        return HttpClient.newHttpClient().send(request("POST", path, "application/json", null, json), HttpResponse.BodyHandlers.ofByteArray());
    }

    public static HttpResponse<byte[]> get(String path) throws Exception {
        return HttpClient.newHttpClient().send(request("GET", path, null, null, null), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** The body as text. */
    public static String text(HttpResponse<byte[]> response) {
        return new String(response.body(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
