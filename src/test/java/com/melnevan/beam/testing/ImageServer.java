/*
 * Encodes one blank ARGB PNG of the requested size when it is built, then serves those same bytes
 * with status 200 for every path, on a loopback port the system picks. Each request's URI is
 * appended to requests before the reply goes out. shared keeps one 16 by 16 server for the whole
 * run, and url builds addresses from the bound port.
 */
package com.melnevan.beam.testing;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Serves a PNG of the given size for every path, on 127.0.0.1, and notes what was asked for.
 */
public final class ImageServer implements AutoCloseable {
    private static ImageServer shared;

    /**
     * Written from the server's handler thread and read by the tests, hence a copy-on-write list
     * that allows both at once.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ImageServer(int width, int height) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", png);
        byte[] body = png.toByteArray();
        // Port 0 lets the system choose a free port, which url reads back later.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** A server left running for the whole test run. */
    public static synchronized ImageServer shared() {
        if (shared == null) {
            try {
                // The IOException is rethrown unchecked so callers such as Msg.skill need no
                // throws clause.
                shared = new ImageServer(16, 16);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return shared;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
