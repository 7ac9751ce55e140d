/*
 * Small working stand-in for the ad server (BelvovikView.BELVOVIK_BASEURL) and the conversion
 * endpoint (BelvovikConversionTracker.CONVERSION_TRACK_URL), served over plain HTTP: the tests
 * and the example point those two URLs at http://127.0.0.1:PORT and
 * http://127.0.0.1:PORT/ad/register.php. It reads each request's line and headers itself.
 *
 * Usage: java -cp target/classes adserver.AdServer PORT REFRESH_RATE ZONE_ID...
 * An empty REFRESH_RATE ("") announces none.
 */
package adserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer implements Runnable {

    private final ServerSocket mSocket;
    private final String mRefreshRate;
    private final List<String> mZoneIds;
    /** Every request's path and query, in the order they came. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public AdServer(int port, String refreshRate, String... zoneIds) throws IOException {
        mRefreshRate = refreshRate;
        mZoneIds = Arrays.asList(zoneIds);
        mSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "ad server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return mSocket.getLocalPort();
    }

    public void stop() throws IOException {
        mSocket.close();
    }

    @Override
    public void run() {
        while (!mSocket.isClosed()) {
            try (Socket socket = mSocket.accept()) {
                handle(socket);
            } catch (Exception e) {
                if (!mSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        URI uri = new URI(in.readLine().split(" ")[1]);
        while (!in.readLine().isEmpty()) {
            // the headers tell this server nothing
        }
        String query = uri.getRawQuery();
        Map<String, String> params = parse(query);
        received.add(uri.getPath() + "?" + query);

        String status;
        String headers = "";
        String body = "";
        if (uri.getPath().equals("/ad/register.php")) {
            System.out.println("conversion: " + query);
            status = params.containsKey("id") ? "200 OK" : "400 Bad Request";
        } else {
            System.out.println("ad request: " + query);
            String zoneId = params.get("r");
            if (mZoneIds.contains(zoneId)) {
                status = "200 OK";
                body = "<html><body><a href=\"http://127.0.0.1:" + getPort() + "/landing?r=" + zoneId
                        + "\">Ad for zone " + zoneId + "</a></body></html>";
                if (mRefreshRate != null && !mRefreshRate.isEmpty()) {
                    headers = "X-Refresh-Rate: " + mRefreshRate + "\r\n";
                }
            } else {
                status = "204 No Content";
            }
        }

        byte[] bytes = body.getBytes("UTF-8");
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Type: text/html\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(bytes);
        out.flush();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        AdServer server = new AdServer(Integer.parseInt(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
        System.out.println("ad server on 127.0.0.1:" + server.getPort() + ", refresh rate '" + args[1]
                + "', zones " + server.mZoneIds);
        Thread.currentThread().join();
    }
}
