// Stand-in for Mojang's profile API: serves the players of a file, one "uuid name" a line, read
// again on every request. Run: ProfileApi PORT PLAYERS_FILE [REQUEST_LIMIT]; past the limit it
// answers 429, as the real API does when rate limited.
package com.mojang.api;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ProfileApi {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : Integer.MAX_VALUE);
    }

    public static HttpServer start(int port, Path players, int requestLimit) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AtomicInteger requests = new AtomicInteger();
        server.createContext("/users/profiles/minecraft/", lookup(players, requestLimit, requests, 1));
        server.createContext("/user/profile/", lookup(players, requestLimit, requests, 0));
        server.start();
        return server;
    }

    /** Answers with the player whose column (0 the uuid, 1 the name) matches the last part of the path, ignoring case. */
    private static HttpHandler lookup(Path players, int requestLimit, AtomicInteger requests, int column) {
        return exchange -> {
            String key = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            int status = requests.incrementAndGet() > requestLimit ? 429 : 404;
            JsonObject profile = new JsonObject();
            if (status == 404) for (String line : Files.readString(players).split("\n")) {
                String[] player = line.trim().split("\\s+");
                if (player.length == 2 && player[column].replace("-", "").equalsIgnoreCase(key)) {
                    status = 200;
                    profile.addProperty("id", player[0].replace("-", ""));
                    profile.addProperty("name", player[1]);
                    break;
                }
            }
            byte[] body = status == 200 ? profile.toString().getBytes(UTF_8) : new byte[0];
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
    }
}
