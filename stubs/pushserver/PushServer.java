package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the push server that com.xiaomi's TcpConnection talks to, on loopback: plain TCP,
 * an XML stream. It works with what the client writes, as the element and attribute names are
 * the client's:
 * - the client's stream header is answered with an element of the same name and namespace
 *   declarations that carries a fresh session id (attribute "id", as an XMPP stream id);
 * - each stanza the client sends is kept as written and answered with an empty element of the
 *   same name and attributes (its result: the client's packet id comes back);
 * - text between stanzas is the client's ping and stats line: it is kept and answered with the
 *   same text and an empty pong element, so the client reads something before its 15 s check
 *   (unless answerPings is off);
 * - sendDown writes a stanza to every client.
 * It also serves HTTP on the next port: POST /upload keeps each request body (the log upload).
 * Run alone: java -cp target/classes pushserver.PushServer [port] (default 15222, the app's
 * push_server_port).
 */
public class PushServer {
    private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/]+)\\s*=\\s*(\"[^\"]*\"|'[^']*')");

    private final ServerSocket serverSocket;
    private final HttpServer http;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<Writer> writers = new CopyOnWriteArrayList<>();
    /** The stream headers, stanzas and ping lines the clients sent, as written. */
    public final List<String> headers = new CopyOnWriteArrayList<>();
    public final List<String> stanzas = new CopyOnWriteArrayList<>();
    public final List<String> pings = new CopyOnWriteArrayList<>();
    public final List<String> sessions = new CopyOnWriteArrayList<>();
    /** The bodies of the HTTP uploads. */
    public final List<byte[]> uploads = new CopyOnWriteArrayList<>();
    public volatile boolean answerPings = true;

    public PushServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = new ServerSocket(port, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, port + 1), 0);
        http.createContext("/upload", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                uploads.add(in.readAllBytes());
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        Thread acceptor = new Thread(this::acceptLoop, "PushServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The URL that log uploads go to. */
    public String uploadUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/upload";
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "PushServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Writer writer = null;
        try {
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            writers.add(writer);
            new Session(in, writer).run();
        } catch (IOException e) {
            // the client went away
        } finally {
            if (writer != null) {
                writers.remove(writer);
            }
            clients.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One client's stream: splits it into tags and text, and answers. */
    private class Session {
        final Reader in;
        final Writer out;
        int depth;
        String open;          // the depth-0 start tag not yet answered
        StringBuilder stanza; // the stanza being read (depth >= 1, or an element at depth 0 before the header)
        int stanzaDepth;
        boolean afterStanza;

        Session(Reader in, Writer out) {
            this.in = in;
            this.out = out;
        }

        void run() throws IOException {
            StringBuilder text = new StringBuilder();
            int c;
            while (true) {
                if (open != null && !in.ready() && !waitReady()) {
                    answerHeader();
                }
                if ((c = in.read()) == -1) {
                    return;
                }
                if (c != '<') {
                    text.append((char) c);
                    if (!in.ready()) {
                        onText(text.toString());
                        text.setLength(0);
                    }
                    continue;
                }
                if (text.length() > 0) {
                    onText(text.toString());
                    text.setLength(0);
                }
                StringBuilder tag = new StringBuilder("<");
                while ((c = in.read()) != -1) {
                    tag.append((char) c);
                    if (c == '>') {
                        break;
                    }
                }
                if (c == -1) {
                    return;
                }
                onTag(tag.toString());
            }
        }

        /** Gives the client 200 ms to write more before a pause counts as the end of its header. */
        boolean waitReady() throws IOException {
            long end = System.currentTimeMillis() + 200;
            while (System.currentTimeMillis() < end) {
                if (in.ready()) {
                    return true;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return false;
        }

        void onTag(String tag) throws IOException {
            if (tag.startsWith("<?") || tag.startsWith("<!")) {
                return;
            }
            boolean end = tag.startsWith("</");
            boolean empty = tag.endsWith("/>");
            if (open != null) {
                // the pending depth-0 tag was an element of its own, not the header
                openToStanza();
            }
            if (stanza != null) {
                stanza.append(tag);
                if (end) {
                    depth--;
                } else if (!empty) {
                    depth++;
                }
                if (depth == stanzaDepth) {
                    onStanza(stanza.toString());
                    stanza = null;
                }
                return;
            }
            if (end) {
                // the client closes its stream
                depth = Math.max(0, depth - 1);
                send(tag);
                return;
            }
            if (depth == 0) {
                if (empty) {
                    onStanza(tag);
                } else {
                    open = tag;
                    depth = 1;
                }
                return;
            }
            if (empty) {
                onStanza(tag);
            } else {
                stanza = new StringBuilder(tag);
                stanzaDepth = depth;
                depth++;
            }
        }

        void openToStanza() {
            stanza = new StringBuilder(open);
            stanzaDepth = 0;
            open = null;
        }

        void answerHeader() throws IOException {
            String header = open;
            open = null;
            headers.add(header);
            String session = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            sessions.add(session);
            StringBuilder reply = new StringBuilder("<").append(name(header));
            Matcher m = ATTRIBUTE.matcher(header);
            while (m.find()) {
                if (m.group(1).startsWith("xmlns")) {
                    reply.append(' ').append(m.group(1)).append('=').append(m.group(2));
                }
            }
            reply.append(" id=\"").append(session).append("\">");
            send(reply.toString());
        }

        void onStanza(String text) throws IOException {
            stanzas.add(text);
            afterStanza = true;
            String start = text.substring(0, text.indexOf('>') + 1);
            StringBuilder reply = new StringBuilder("<").append(name(start));
            Matcher m = ATTRIBUTE.matcher(start);
            while (m.find()) {
                reply.append(' ').append(m.group(1)).append('=').append(m.group(2));
            }
            send(reply.append("/>").toString());
        }

        void onText(String text) throws IOException {
            if (open != null && text.trim().isEmpty()) {
                return;
            }
            if (open != null) {
                openToStanza();
            }
            if (depth == 0) {
                return;
            }
            if (stanza != null) {
                stanza.append(text);
                return;
            }
            if (afterStanza) {
                // the line end that follows each stanza
                afterStanza = false;
                return;
            }
            pings.add(text);
            if (answerPings) {
                send(text + "<pong/>");
            }
        }

        void send(String text) throws IOException {
            synchronized (out) {
                out.write(text);
                out.flush();
            }
        }
    }

    private static String name(String tag) {
        int i = 1;
        while (i < tag.length() && !Character.isWhitespace(tag.charAt(i)) && tag.charAt(i) != '>' && tag.charAt(i) != '/') {
            i++;
        }
        return tag.substring(1, i);
    }

    /** Writes a stanza to every connected client. */
    public void sendDown(String stanza) throws IOException {
        for (Writer w : writers) {
            synchronized (w) {
                w.write(stanza);
                w.flush();
            }
        }
    }

    /** Closes every client's socket, as a server going away does. */
    public void dropClients() throws IOException {
        for (Socket s : clients) {
            s.close();
        }
    }

    public void close() throws IOException {
        http.stop(0);
        serverSocket.close();
        dropClients();
    }

    public static void main(String[] args) throws Exception {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 15222);
        System.out.println("push server on 127.0.0.1 (upload: " + server.uploadUrl() + ")");
        Thread.currentThread().join();
    }
}
