/**
 * Stand-in for a Shoutcast (v1) radio server, which can't be had here. Listens on localhost and
 * serves:
 * <ul>
 * <li>{@code /7.html}: the status page, {@code <html><body>CURRENTLISTENERS,STREAMSTATUS,
 * PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE</body></html>}, from the stream
 * clients connected now;</li>
 * <li>{@code /} and {@code /;}: an endless MP3 stream of silent frames with icy headers;</li>
 * <li>any other path: the file of that name in the folder given at start (a remote file), else 404.</li>
 * </ul>
 * Run alone with {@code java -cp target/classes shoutcast.ShoutcastServer [PORT [FOLDER]]}.
 */
package shoutcast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ShoutcastServer implements Runnable {
    /** Settings the status page reports: the most listeners allowed and the song now playing. */
    public static final int MAX_LISTENERS = 32;
    public static final String SONG_TITLE = "Placeholder stream";
    /** Port the playlist's setting points at. */
    public static final int DEFAULT_PORT = 8000;

    /** One silent MPEG-1 Layer III frame: 128 kbit/s, 44.1 kHz, 417 bytes, all side info zero. */
    private static final byte[] FRAME = new byte[417];
    /** The frames' bitrate in kbit/s. */
    private static final int BITRATE = 128;
    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0x64;
    }

    private final ServerSocket socket;
    private final File folder;
    /** The stream clients; a closed one has hung up (its thread closes it when a write fails). */
    private final List<Socket> listeners = new ArrayList<>();
    private int peakListeners;

    private ShoutcastServer(int port, File folder) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.folder = folder;
    }

    /**
     * Starts a server on 127.0.0.1:port in a daemon thread; port 0 takes a free port.
     */
    public static ShoutcastServer start(int port, File folder) throws IOException {
        ShoutcastServer server = new ShoutcastServer(port, folder);
        Thread thread = new Thread(server, "shoutcast-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "shoutcast-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String request = readLine(in);
            while (readLine(in).length() > 0) {
                // headers are not needed
            }
            String[] parts = request.split(" ");
            String path = parts.length > 1 ? parts[1] : "/";
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            OutputStream out = c.getOutputStream();
            if (path.equals("/7.html")) {
                String status;
                synchronized (listeners) {
                    listeners.removeIf(Socket::isClosed);
                    long unique = listeners.stream().map(Socket::getInetAddress).distinct().count();
                    status = listeners.size() + ",1," + peakListeners + "," + MAX_LISTENERS + "," + unique + ","
                            + BITRATE + "," + SONG_TITLE;
                }
                byte[] body = ("<html><body>" + status + "</body></html>").getBytes(StandardCharsets.ISO_8859_1);
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length
                        + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
            } else if (path.equals("/") || path.equals("/;")) {
                synchronized (listeners) {
                    listeners.removeIf(Socket::isClosed);
                    listeners.add(c);
                    peakListeners = Math.max(peakListeners, listeners.size());
                }
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Placeholder stream\r\n"
                        + "icy-br: " + BITRATE + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                while (true) {
                    out.write(FRAME);
                    out.flush();
                    Thread.sleep(26);
                }
            } else {
                File file = folder != null ? new File(folder, path.substring(1)) : null;
                if (file == null || path.contains("..") || !file.isFile()) {
                    out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: " + file.length()
                            + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    try (InputStream data = new FileInputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = data.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
            out.flush();
        } catch (SocketException e) {
            // the client hung up
        } catch (IOException | InterruptedException e) {
            // the connection ends here
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : ".");
        ShoutcastServer server = start(port, folder);
        System.out.println("Shoutcast stand-in on http://127.0.0.1:" + server.getPort() + "/");
        Thread.currentThread().join();
    }
}
