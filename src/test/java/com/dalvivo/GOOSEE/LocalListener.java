/*
 * Runs an HTTP server on a loopback port the system picks, records every request it gets into a
 * blocking queue, and answers each one with status 200 and the current answer body. A test points
 * the code under test at url(), sets the reply with answer() before the call, and reads what was
 * sent with take(), which waits up to ten seconds. close() stops the server. The handler runs on
 * the server's own thread while take() runs on the test's, so the queue and the volatile answer
 * field carry data between them.
 */
package com.dalvivo.GOOSEE;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: an HTTP listener on 127.0.0.1 that records each request and answers with the
 * body given to answer() (default {"status":"ok"}).
 */
public class LocalListener implements AutoCloseable {

    public static class Request {
        public String path;
        public Map<String, java.util.List<String>> headers;
        public String body;
    }

    private final HttpServer server;
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private volatile String answer = "{\"status\":\"ok\"}";

    public LocalListener() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.path = exchange.getRequestURI().getPath();
            // The header map normalizes each key to an upper-case first letter and lower-case
            // rest, so lookups must use forms such as "Terminaltype".
            request.headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                request.body = body.toString(StandardCharsets.UTF_8);
            }
            // The request is queued before the response goes out, so once the client has its
            // answer, take() already finds the request.
            requests.add(request);
            // The field is read anew for each request, so answer() affects only requests that
            // arrive after it.
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void answer(String body) {
        answer = body;
    }

    public Request take() throws InterruptedException {
        Request request = requests.poll(10, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no request arrived");
        }
        return request;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
