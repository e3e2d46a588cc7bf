/*
 * Stand-in for the app's download server, which cannot be had: a small HTTP server on 127.0.0.1
 * that serves the files of one folder (filled by stubs/fill-server.py) under /quran/, the path of
 * the app's base URL (R.string.download_base_url). A missing file gets 404.
 * Run: java ... com.talnerio.islamhouse.quran.stub.DownloadServer [port=8642] [folder=server]
 * Tests start it in-process on port 0 and store getBaseUrl() in R.string.pref_download_base_url.
 */
package com.talnerio.islamhouse.quran.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public DownloadServer(int port, final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/quran/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath().substring("/quran/".length());
                File file = new File(folder, path);
                if (path.contains("..") || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                }
                exchange.close();
            }
        });
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/quran/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        File folder = new File(args.length > 1 ? args[1] : "server");
        DownloadServer server = new DownloadServer(port, folder);
        server.start();
        System.out.println("serving " + folder.getAbsolutePath() + " at " + server.getBaseUrl());
    }
}
