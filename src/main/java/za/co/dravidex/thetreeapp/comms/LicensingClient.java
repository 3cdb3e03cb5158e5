/*
 * Command-line harness that sends SOAP 1.2 requests to a licensing endpoint over a raw TLS socket,
 * writing the HTTP request line and headers itself. main runs sendTestReceipts, which first opens
 * one connection. It then makes four CreateReceipt calls, each on a fresh connection opened by
 * sendReceipt. Last, it sends a GetReceipt request on that first connection and prints everything
 * it reads until the server closes the stream. Host and port come from system properties with
 * defaults, and the process exits with status 1 once the calls finish or an exception is caught.
 */
package za.co.dravidex.thetreeapp.comms;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

public class LicensingClient {

    /**
     * The %d is filled with the body's length, and the final blank line ends the headers, so the
     * body must follow the header text directly.
     */
    private static String REQUEST_HEADER_TEMPLATE = "POST /LicensingService.asmx HTTP/1.1\n" +
            "Host: www.licensing-service.example\n" +
            "Content-Type: application/soap+xml; charset=utf-8\n" +
            "Content-Length: %d\n" +
            "\n";

    /**
     * Read once when the class loads; running with -Dlicensing.host or -Dlicensing.port overrides
     * these defaults.
     */
    private static final String HOST = System.getProperty("licensing.host", "www.licensing-service.example");
    private static final int PORT = Integer.getInteger("licensing.port", 443);

    /**
     * Has no format slots, so it is sent exactly as written; the Data element carries a JSON
     * object inside the XML.
     */
    private static String GET_RECEIPT_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
            "  <soap12:Body>\n" +
            "    <GetReceipt xmlns=\"https://www.licensing-service.example/LicensingService.asmx\">\n" +
            "      <Data>{\"Email\":\"g93kd1112smd\"}</Data>\n" +
            "    </GetReceipt>\n" +
            "  </soap12:Body>\n" +
            "</soap12:Envelope>";

    /**
     * The three %s slots are filled in order with receipt data, reference number and email,
     * inserted into the JSON exactly as given.
     */
    private static String CREATE_RECEIPT_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
            "  <soap12:Body>\n" +
            "    <CreateReceipt xmlns=\"https://www.licensing-service.example/LicensingService.asmx\">\n" +
            "      <Data>{\"ReceiptData\":\"%s\",\"ReferenceNumber\":\"%s\",\"Email\":\"%s\"}</Data>\n" +
            "    </CreateReceipt>\n" +
            "  </soap12:Body>\n" +
            "</soap12:Envelope>";

    /**
     * For example, ("data1", "ref1", email) yields ReceiptData data1 and ReferenceNumber ref1 in
     * the Data element.
     */
    private static String buildCreateReceiptBody(String sku, String referenceNumber, String email){
        return String.format(Locale.ENGLISH, CREATE_RECEIPT_TEMPLATE,sku,referenceNumber,email);
    }

    public static void main(String[] args) {
        sendTestReceipts();
    }

    /**
     * Opens its own TLS connection for each call and writes header plus body in one write. It then
     * prints at most the first 1024 bytes from a single read and closes the socket; a read
     * returning -1 prints nothing.
     */
    private static void sendReceipt(String sku, String referenceNumber, String email) throws Exception{
        SSLSocketFactory factory=(SSLSocketFactory) SSLSocketFactory.getDefault();
        Socket socket=factory.createSocket(HOST, PORT);
        OutputStream outputStream = socket.getOutputStream();
        InputStream inputStream = socket.getInputStream();

        String body = buildCreateReceiptBody(sku, referenceNumber, email);
        String header = String.format(REQUEST_HEADER_TEMPLATE, body.length());

        outputStream.write((header + body).getBytes());
        outputStream.flush();

        byte [] rxBuffer = new byte[1024];
        int count = inputStream.read(rxBuffer);
        if (count >= 0) {
            String recv = new String(rxBuffer, 0, count);
            System.out.println(recv);
            System.out.println();
        }
        socket.close();
    }

    private static void sendTestReceipts(){
        try {
            SSLSocketFactory factory=(SSLSocketFactory) SSLSocketFactory.getDefault();
            Socket socket=factory.createSocket(HOST, PORT);
            OutputStream outputStream = socket.getOutputStream();
            InputStream inputStream = socket.getInputStream();
            // These four calls pair a repeated reference with different data and repeated data
            // with a different reference, all under the same email.
            sendReceipt("data1", "ref1", "g93kd1112smd");
            sendReceipt("data2", "ref1", "g93kd1112smd");
            sendReceipt("data1", "ref2", "g93kd1112smd");
            sendReceipt("data3", "ref1", "g93kd1112smd");
            // The GetReceipt request goes over the socket opened above, not over the per-receipt
            // connections.
            String header = String.format(REQUEST_HEADER_TEMPLATE, GET_RECEIPT_TEMPLATE.length());

            outputStream.write((header + GET_RECEIPT_TEMPLATE).getBytes());
            outputStream.flush();

            byte [] rxBuffer = new byte[1024];
            // Prints each chunk as it arrives and stops only when read returns -1 at end of
            // stream.
            while (true) {
                int count = inputStream.read(rxBuffer);
                if (count < 0){
                    break;
                }
                String recv = new String(rxBuffer, 0, count);
                System.out.println(recv);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Runs after both success and a caught exception, so the exit status does not show which
        // one happened.
        System.exit(1);
    }
 }
