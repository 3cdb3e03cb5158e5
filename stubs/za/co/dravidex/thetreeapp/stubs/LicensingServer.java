/*
 * Stand-in for the licence/receipt server (the SOAP 1.2 "LicensingService.asmx" web service) used for
 * upgrade tokens and product restore by comms/SightingServerSyncer (setting licensing.url) and by
 * comms/LicensingClient.main (settings licensing.host, licensing.port). A licence server stand-in
 * always refuses: GetReceipt finds no receipt for any token or e-mail (an empty Receipts list), and
 * CreateReceipt creates none (HasErrors with an ErrorMessage), in the LicensingResponse format the
 * syncer parses. SightingServer mounts it over HTTP at /LicensingService.asmx; main serves it over TLS
 * (key from -Djavax.net.ssl.keyStore/-Djavax.net.ssl.keyStorePassword) for LicensingClient, whose
 * requests end their header lines in a bare newline, one request per connection.
 * JDK only; binds to 127.0.0.1.
 */
package za.co.dravidex.thetreeapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.SSLServerSocketFactory;

import org.w3c.dom.Element;

public class LicensingServer implements HttpHandler {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        ServerSocket server = SSLServerSocketFactory.getDefault().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("Licence server stand-in (always refuses) on https://localhost:" + port + "/LicensingService.asmx");
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        SightingServer.send(exchange, "application/soap+xml; charset=utf-8", reply(exchange.getRequestBody()));
    }

    static String reply(InputStream body) {
        String service = "Unknown";
        String namespace = "";
        Map<String, Object> response;
        try {
            Element call = SightingServer.requestElement(body);
            service = call.getTagName();
            namespace = call.getAttribute("xmlns");
            if ("GetReceipt".equals(service)) {
                response = SightingServer.ok();
                response.put("Receipts", new ArrayList<>());
            } else if ("CreateReceipt".equals(service)) {
                response = SightingServer.error("Receipt refused: this licence server creates no receipts");
            } else {
                response = SightingServer.error("Unknown service " + service);
            }
        } catch (Exception e) {
            response = SightingServer.error("Bad request: " + e);
        }
        return SightingServer.envelope(service, namespace, SightingServer.Json.write(response));
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            int length = 0;
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            byte[] reply = reply(new ByteArrayInputStream(body)).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/soap+xml; charset=utf-8\r\nContent-Length: "
                    + reply.length + "\r\nConnection: close\r\n\r\n" + new String(reply, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            System.out.println("licence stand-in: " + e);
        }
    }

    /** A header line ends in a newline, with or without a carriage return before it. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new EOFException("connection closed in header");
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
