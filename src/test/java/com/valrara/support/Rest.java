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

    /** POSTs the JSON (none when null) and answers the response, its body as bytes. */
    public static HttpResponse<byte[]> post(String path, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base() + path)).header("Content-Type", "application/json");
        request.POST(json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    public static HttpResponse<byte[]> get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base() + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** The body as text. */
    public static String text(HttpResponse<byte[]> response) {
        return new String(response.body(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
