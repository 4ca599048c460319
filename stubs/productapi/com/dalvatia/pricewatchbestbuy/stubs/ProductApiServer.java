// Small working replacement of the store's product API, for tests: serves
// GET /v1/products/<sku>.json from a JSON catalogue file (an array of products, each with a
// numeric "sku"), re-read on every request; 404 for a SKU it does not hold.
package com.dalvatia.pricewatchbestbuy.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ProductApiServer {
    private static final String PREFIX = "/v1/products/";
    private final HttpServer server;
    private final Path catalogue;

    private ProductApiServer(HttpServer server, Path catalogue) {
        this.server = server;
        this.catalogue = catalogue;
    }

    public static ProductApiServer start(Path catalogue) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ProductApiServer api = new ProductApiServer(server, catalogue);
        server.createContext(PREFIX, api::handle);
        server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (exchange.getRequestMethod().equals("GET") && path.endsWith(".json")) {
            String sku = path.substring(PREFIX.length(), path.length() - ".json".length());
            for (JsonElement product : JsonParser.parseString(Files.readString(catalogue)).getAsJsonArray()) {
                JsonElement s = product.getAsJsonObject().get("sku");
                if (s != null && s.getAsString().equals(sku)) body = product.toString();
            }
        }
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
