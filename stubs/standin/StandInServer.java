// Stand-in for the app's servers (portal, services, campus-portal, uspdigital) and sign-in, used by
// the tests and by the README's start command: one HTTPS server on 127.0.0.1:443 that routes by
// path only, keeps its data in memory (loaded from stubs/standin-data.json, see Passport) and does
// a plain OAuth 1.0a sign-in (fresh tokens, no signature check) for the data file's user.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public API: {@link #start()}, {@link #reset()}, {@link #signIn()} and {@link #main}.
 * Robolectric may load this class in several class loaders of one JVM, so the server's hooks live
 * in the system properties (JVM-wide): "standin.reset" (Runnable) and "standin.signIn" (Supplier).
 * Issued access tokens survive reset(); only the data file's state is restored.
 */
public final class StandInServer {
    private static final String RESET_KEY = "standin.reset";
    private static final String SIGN_IN_KEY = "standin.signIn";
    private static final String PASSPORT = "/mobile/passaportecultural/";
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Boolean> tokens = new HashMap<>(); // access token -> registered
    private final Map<String, String[]> requestTokens = new HashMap<>(); // -> {callback, verifier}
    private Passport data;

    private StandInServer() {
        reload();
    }

    /** Starts the server once per JVM; later calls, from any class loader, return at once. */
    public static synchronized void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.get(RESET_KEY) != null) {
                return;
            }
            StandInServer server = new StandInServer();
            server.listen();
            props.put(SIGN_IN_KEY, (Supplier<String>) server::issueToken);
            props.put(RESET_KEY, (Runnable) server::reload);
        }
    }

    /** Restores the data (events, user, favourites, movements, address) to the data file's state. */
    public static void reset() {
        start();
        ((Runnable) System.getProperties().get(RESET_KEY)).run();
    }

    /** A fresh access token for the data file's user, issued and registered as the login does. */
    @SuppressWarnings("unchecked")
    public static String signIn() {
        start();
        return ((Supplier<String>) System.getProperties().get(SIGN_IN_KEY)).get();
    }

    private synchronized void reload() {
        String path = System.getProperty("standin.data", "stubs/standin-data.json");
        try {
            data = new Passport(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException("standin: cannot read " + path, e);
        } catch (JSONException e) {
            throw new IllegalStateException("standin: bad data file " + path, e);
        }
    }

    private void listen() {
        String keystore = System.getProperty("test.tls.keystore");
        if (keystore == null) {
            throw new IllegalStateException("standin: set -Dtest.tls.keystore to the PKCS12 keystore");
        }
        try {
            char[] password = "changeit".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                store.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            // Listens where stubs/hosts points the app's host names (127.0.0.1 there).
            HttpsServer server = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName("portal.example"), 443), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "standin-worker");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", this::handle);
            // The dispatcher thread takes its daemon flag from the thread that starts the server.
            Thread starter = new Thread(server::start, "standin-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException e) {
            throw new UncheckedIOException("standin: cannot listen on port 443 of portal.example", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (Exception e) {
            throw new IllegalStateException("standin: TLS setup failed with " + keystore, e);
        }
    }

    /** A reply: status, content type, body and an optional Location. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JSONObject o) {
            return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            try {
                reply = route(exchange.getRequestURI().getPath(), params(exchange));
            } catch (Exception e) { // JSONException is checked in Android's org.json, unchecked in json.org's
                e.printStackTrace();
                reply = Reply.text(500, "text/plain", "Erro interno do stand-in: " + e);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.location != null) {
                exchange.getResponseHeaders().set("Location", reply.location);
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized Reply route(String path, Map<String, String> p) throws JSONException, IOException {
        boolean signedIn = tokens.containsKey(Passport.trim(p.get("token")));
        switch (path) {
            case PASSPORT + "listarEventos": return Reply.json(data.listEvents(p, signedIn));
            case PASSPORT + "favoritar": return Reply.json(data.favourite(p, signedIn));
            case PASSPORT + "listarPremios": return Reply.json(data.prizes());
            case PASSPORT + "listarExtrato": return Reply.json(data.statement(signedIn));
            case PASSPORT + "resgatarPremio": return Reply.json(data.redeem(p, signedIn));
            case PASSPORT + "cancelarReserva": return Reply.json(data.cancelReservation(p, signedIn));
            case PASSPORT + "obterEndereco": return Reply.json(data.address(signedIn));
            case PASSPORT + "listarConquistas": return Reply.json(data.achievements(signedIn));
            case PASSPORT + "registrarCheckin": return Reply.json(data.checkIn(p, signedIn));
            case "/mobile/servicos/cep/consultarCep": return Reply.json(data.cep(p));
            case "/mobile/servicos/cep/listarEstados": return Reply.json(data.states());
            case "/mobile/servicos/cep/listarCidades": return Reply.json(data.cities(p));
            case "/mobile/servicos/oauth/registrar": return register(p);
            case "/mobile/servicos/oauth/sair":
                tokens.remove(Passport.trim(p.get("token")));
                return Reply.json(new JSONObject().put("status", "OK"));
            case "/wsusuario/oauth/request_token": return requestToken(p);
            case "/wsusuario/oauth/authorize": return authorize(p);
            case "/wsusuario/oauth/access_token": return accessToken(p);
            case "/apolo/eventoObterImagemPassaporte":
                return new Reply(200, "image/png", png(p.getOrDefault("codeveceu", "") + p.getOrDefault("codpmopsscul", "")));
            case "/mobile/creditos/entreartes.jsp":
                return page("Créditos", "O EntreArtes é o passaporte cultural da universidade: reúne os eventos"
                        + " dos campi, registra a sua presença e troca os pontos por prêmios. Desenvolvido pela"
                        + " equipe de cultura e extensão, com a colaboração dos estudantes.");
            case "/mobile/politica_privacidade/entreartes.jsp":
                return page("Política de Privacidade", "O aplicativo usa o seu login apenas para guardar"
                        + " favoritos, check-ins e pontos. A câmera lê o código do evento e a localização confirma"
                        + " a presença; nenhum dado é repassado a terceiros.");
            default:
                return Reply.text(404, "text/plain", "Não encontrado: " + path);
        }
    }

    // ---- sign-in (OAuth 1.0a, no signature check) ----

    private String fresh(String prefix) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder(prefix);
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    private synchronized String issueToken() {
        String token = fresh("ACC");
        tokens.put(token, true);
        return token;
    }

    private Reply register(Map<String, String> p) throws JSONException {
        String token = Passport.trim(p.get("token"));
        if (!tokens.containsKey(token)) {
            return Reply.json(new JSONObject().put("status", "ERRO"));
        }
        tokens.put(token, true);
        return Reply.json(new JSONObject().put("status", "OK"));
    }

    private Reply requestToken(Map<String, String> p) {
        String token = fresh("REQ");
        String callback = Passport.trim(p.get("oauth_callback"));
        // A missing or empty oauth_callback is taken as "oob" here, while OAuth 1.0a makes
        // oauth_callback a required parameter of the temporary-credentials request.
        requestTokens.put(token, new String[] {callback.isEmpty() ? "oob" : callback, null});
        return Reply.text(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + fresh("")
                + "&oauth_callback_confirmed=true");
    }

    private Reply authorize(Map<String, String> p) {
        String token = Passport.trim(p.get("oauth_token"));
        String[] pending = requestTokens.get(token);
        if (pending == null) {
            return Reply.text(400, "text/plain", "oauth_problem=token_rejected");
        }
        // The request token is approved at once, with no login or consent step, unlike an OAuth
        // 1.0a server, which first has the user sign in and grant access before it issues a
        // verifier.
        pending[1] = fresh("");
        if (pending[0].equals("oob")) {
            return page("Login", data.userName + " (" + data.userLogin + "), código de verificação: " + pending[1]);
        }
        Reply reply = new Reply(302, "text/plain; charset=utf-8", new byte[0]);
        reply.location = pending[0] + (pending[0].contains("?") ? "&" : "?") + "oauth_token=" + token
                + "&oauth_verifier=" + pending[1];
        return reply;
    }

    private Reply accessToken(Map<String, String> p) {
        String token = Passport.trim(p.get("oauth_token"));
        String[] pending = requestTokens.get(token);
        // Only the token and verifier are compared, so the oauth_token_secret handed out earlier
        // is never used, whereas OAuth 1.0a needs it to sign this request.
        if (pending == null || pending[1] == null || !pending[1].equals(Passport.trim(p.get("oauth_verifier")))) {
            return Reply.text(401, "text/plain", "oauth_problem=token_rejected");
        }
        requestTokens.remove(token);
        String access = fresh("ACC");
        tokens.put(access, false);
        return Reply.text(200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + fresh(""));
    }

    // ---- request parameters ----

    /** Query, then body (a JSON object, else a URL-encoded form), then an OAuth Authorization header. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(exchange.getRequestURI().getRawQuery(), p);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JSONObject json = null;
        if (body.startsWith("{")) {
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                json = null;
            }
        }
        if (json != null) {
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                p.put(key, json.optString(key));
            }
        } else {
            form(body, p);
        }
        Headers headers = exchange.getRequestHeaders();
        String auth = headers.getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(auth);
            while (m.find()) {
                p.put(m.group(1), decode(m.group(2)));
            }
        }
        return p;
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    // ---- pages and images ----

    private static Reply page(String title, String paragraph) {
        return Reply.text(200, "text/html", "<!DOCTYPE html><html lang=\"pt-BR\"><head><meta charset=\"utf-8\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + paragraph
                + "</p></body></html>");
    }

    /** A 64x64 PNG in one colour picked from the code, written by hand (no AWT). */
    private static byte[] png(String code) throws IOException {
        int size = 64, rgb = 0x336699 ^ (code.hashCode() & 0x7f7f7f);
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
