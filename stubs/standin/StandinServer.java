/*
 * Stand-in for the translation (translate_a/t, api/get) and speech (translate_tts) services the app
 * calls: https://translate.google.com/translate_a/t, https://mymemory.translated.net/api/get and
 * https://translate.google.com/translate_tts, all served over TLS on 127.0.0.1:443.
 *
 * Replies are computed from each request's own parameters: a word-by-word translation (mr<->en)
 * using the word list stubs/standin/words.tsv (override with -Dstandin.words=PATH; one line
 * "marathi<TAB>english[;english2...]"), and speech synthesised by espeak-ng (WAV).
 *
 * TLS key: PKCS12 keystore -Dstandin.keystore=PATH, password -Dstandin.password=PW; -Dstandin.port (default 443).
 *
 * This is a minimal HTTP/1.1 server on an SSLServerSocket rather than com.sun.net.httpserver,
 * because the app sends "langpair=mr|en" with a raw '|' in the request line, which the JDK
 * HttpServer rejects with 400 (URISyntaxException). One request per connection (Connection: close).
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

public final class StandinServer {
    private static final String PUNCT = ".,!?;:\"'()[]{}\u0964\u0965\u2026\u201c\u201d\u2018\u2019";
    private static final Map<String, List<String>> MR_EN = new HashMap<>(); // marathi -> english meanings
    private static final Map<String, List<String>> EN_MR = new HashMap<>(); // lower-case english -> marathi words
    private static int maxWords = 1;
    private static ExecutorService pool;

    /** Starts the server on daemon threads; a second call does nothing. */
    public static synchronized void start() {
        if (pool != null) return;
        try {
            loadWords(Paths.get(System.getProperty("standin.words", "stubs/standin/words.tsv")));
            String ksPath = System.getProperty("standin.keystore"), pw = System.getProperty("standin.password", "");
            if (ksPath == null) throw new IllegalStateException("system property standin.keystore is not set");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ksPath)) { ks.load(in, pw.toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port", 443)), 50);
            ExecutorService p = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
            p.execute(() -> { // acceptor; each connection is served by another pool thread
                while (!ss.isClosed()) {
                    try { Socket s = ss.accept(); p.execute(() -> serve(s)); } catch (IOException e) { e.printStackTrace(); }
                }
            });
            pool = p;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start: " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.err.println("stand-in server running; Ctrl-C to stop");
        new CountDownLatch(1).await();
    }

    private static void loadWords(Path file) throws IOException {
        MR_EN.clear(); EN_MR.clear(); // a failed start() may be retried
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.replace("\uFEFF", "");
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cols = line.split("\t");
            if (cols.length < 2) throw new IOException("bad line in " + file + ": " + line);
            String mr = key(cols[0], false);
            for (String en : cols[1].split(";")) {
                en = en.trim().replaceAll("\\s+", " ");
                if (en.isEmpty()) continue;
                MR_EN.computeIfAbsent(mr, k -> new ArrayList<>()).add(en);
                List<String> m = EN_MR.computeIfAbsent(key(en, true), k -> new ArrayList<>());
                if (!m.contains(mr)) m.add(mr);
                maxWords = Math.max(maxWords, en.split(" ").length);
            }
            maxWords = Math.max(maxWords, mr.split(" ").length);
        }
    }

    private static String key(String s, boolean english) {
        s = Normalizer.normalize(s.trim().replaceAll("\\s+", " "), Normalizer.Form.NFC);
        return english ? s.toLowerCase(Locale.ROOT) : s;
    }

    /** Word-by-word translation; out[0] = text, out[1] = known-word count, out[2] = dict terms or null. */
    private static Object[] translate(String text, boolean fromMr) {
        String[] toks = text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+");
        String[] lead = new String[toks.length], core = new String[toks.length], trail = new String[toks.length];
        for (int i = 0; i < toks.length; i++) {
            String t = toks[i];
            int a = 0, b = t.length(); // split off leading/trailing punctuation, kept around the translation
            while (a < b && PUNCT.indexOf(t.charAt(a)) >= 0) a++;
            while (b > a && PUNCT.indexOf(t.charAt(b - 1)) >= 0) b--;
            lead[i] = t.substring(0, a); core[i] = t.substring(a, b); trail[i] = t.substring(b);
        }
        Map<String, List<String>> dict = fromMr ? MR_EN : EN_MR;
        StringBuilder out = new StringBuilder();
        int known = 0;
        List<String> only = null; // all meanings, when the whole text is one entry with several
        for (int i = 0; i < toks.length; ) {
            List<String> hit = null;
            int n = Math.min(maxWords, toks.length - i);
            for (; n >= 1; n--) { // longest entry first, e.g. "thank you" before "thank"
                StringBuilder k = new StringBuilder(core[i]);
                boolean ok = !core[i].isEmpty();
                for (int j = i + 1; j < i + n && ok; j++) {
                    ok = trail[j - 1].isEmpty() && lead[j].isEmpty() && !core[j].isEmpty();
                    k.append(' ').append(core[j]);
                }
                if (ok && (hit = dict.get(key(k.toString(), !fromMr))) != null) break;
            }
            if (out.length() > 0) out.append(' ');
            if (hit == null) out.append(toks[i++]);
            else {
                out.append(lead[i]).append(hit.get(0)).append(trail[i + n - 1]);
                known++;
                if (i == 0 && n == toks.length && hit.size() > 1) only = hit;
                i += n;
            }
        }
        return new Object[] {out.toString(), known, only};
    }

    private static void serve(Socket s) {
        try (s) {
            s.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int c, lastNl = -1; (c = in.read()) >= 0 && head.size() < 65536; ) { // head, up to the empty line
                head.write(c);
                if (c == '\n' && lastNl >= 0 && head.size() - lastNl <= 2) break;
                if (c == '\n') lastNl = head.size();
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r?\n");
            String[] req = lines[0].split(" ");
            if (req.length < 2) return;
            long len = 0;
            for (String h : lines) if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) len = Long.parseLong(h.substring(15).trim());
            while (len > 0) { long k = in.skip(len); if (k <= 0 && in.read() < 0) break; len -= Math.max(k, 1); }
            Object[] r;
            try { r = handle(req[1]); } catch (IllegalArgumentException e) {
                r = new Object[] {400, "application/json; charset=UTF-8", utf8("{\"error\":\"" + json(e.getMessage()) + "\"}")};
            }
            byte[] body = (byte[]) r[2]; int status = (Integer) r[0];
            String reason = status == 200 ? "OK" : status == 400 ? "Bad Request" : status == 404 ? "Not Found" : "Error";
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + r[1] + "\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        } catch (IOException | RuntimeException e) {
            if (!(e instanceof SSLException) && !(e instanceof EOFException)) e.printStackTrace();
        }
    }

    /** Returns {status, content type, body}. */
    private static Object[] handle(String target) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> p = new HashMap<>(); // raw query parsed here: '|' may arrive unencoded
        for (String kv : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
            p.putIfAbsent(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        String js = "application/json; charset=UTF-8";
        switch (path) {
            case "/translate_a/t": {
                boolean fromMr = direction(p.get("sl"), p.get("tl"));
                String text = p.getOrDefault("text", "");
                Object[] t = translate(text, fromMr);
                // The public service returns a sentence for any text; here a text with no known
                // word gets an empty sentences list.
                if ((Integer) t[1] == 0) return new Object[] {200, js, utf8("{\"sentences\":[]}\n")};
                StringBuilder b = new StringBuilder("{\"sentences\":[{\"trans\":\"").append(json((String) t[0]))
                        .append("\",\"orig\":\"").append(json(text.trim())).append("\"}]");
                if (t[2] != null) { // one word with several meanings: list them all, as Google's dictionary does
                    StringJoiner terms = new StringJoiner("\",\"", ",\"dict\":[{\"pos\":\"\",\"terms\":[\"", "\"]}]");
                    for (Object term : (List<?>) t[2]) terms.add(json((String) term));
                    b.append(terms);
                }
                return new Object[] {200, js, utf8(b.append(",\"src\":\"").append(fromMr ? "mr" : "en").append("\"}\n").toString())};
            }
            case "/api/get": {
                String[] lp = p.getOrDefault("langpair", "").split("\\|", -1);
                boolean fromMr = direction(lp[0], lp.length > 1 ? lp[1] : null);
                String text = p.getOrDefault("q", "").trim();
                if (text.isEmpty()) throw new IllegalArgumentException("NO QUERY SPECIFIED");
                // The app cuts the value out raw (no JSON unescaping) and runs Html.fromHtml on it, so
                // the value is HTML-escaped and never contains '"' or '\'.
                String v = ((String) translate(text, fromMr)[0]).replace("&", "&amp;").replace("<", "&lt;")
                        .replace(">", "&gt;").replace("\"", "&quot;").replace("\\", "&#92;").replaceAll("[\\x00-\\x1f]", " ");
                // match is always 1 and quotaFinished always false; the public service reports a
                // real match score and quota state.
                return new Object[] {200, js, utf8("{\"responseData\":{\"translatedText\":\"" + v
                        + "\",\"match\":1},\"quotaFinished\":false,\"responseDetails\":\"\",\"responseStatus\":200}")};
            }
            case "/translate_tts": {
                String text = p.getOrDefault("q", "").trim(), voice = p.getOrDefault("tl", "");
                if (text.isEmpty()) throw new IllegalArgumentException("empty q");
                // Uppercase region codes such as zh-CN, which the public service takes, are
                // rejected with 400 here.
                if (!voice.matches("[a-z]{2,3}(-[a-z0-9]+)?")) throw new IllegalArgumentException("bad tl");
                byte[] wav = speak(voice, text);
                // The public speech service answers in MP3; this sends WAV, or a 500 text reply
                // when espeak-ng fails.
                return wav != null ? new Object[] {200, "audio/wav", wav} : new Object[] {500, "text/plain; charset=UTF-8", utf8("espeak-ng failed\n")};
            }
            default: return new Object[] {404, "text/plain; charset=UTF-8", utf8("not found\n")};
        }
    }

    private static boolean direction(String sl, String tl) { // true: mr->en, false: en->mr
        if (("mr".equals(sl) && "en".equals(tl)) || ("en".equals(sl) && "mr".equals(tl))) return "mr".equals(sl);
        // The public services take many language pairs; here any pair other than mr and en, either
        // way round, ends in a 400.
        throw new IllegalArgumentException("unsupported language pair " + sl + "|" + tl);
    }

    private static byte[] speak(String voice, String text) {
        try {
            // "--" ends options so text starting with '-' is spoken, not parsed.
            Process pr = new ProcessBuilder("espeak-ng", "-v", voice, "--stdout", "--", text).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            pr.getOutputStream().close();
            byte[] wav = pr.getInputStream().readAllBytes();
            if (!pr.waitFor(30, TimeUnit.SECONDS)) { pr.destroyForcibly(); return null; }
            return pr.exitValue() == 0 && wav.length > 44 ? fixWavSizes(wav) : null;
        } catch (IOException | InterruptedException e) { return null; }
    }

    /** espeak-ng cannot seek on a pipe, so it leaves placeholder sizes in the RIFF and data headers. */
    private static byte[] fixWavSizes(byte[] w) {
        ByteBuffer b = ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN);
        if (w.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) return w; // "RIFF", "WAVE"
        b.putInt(4, w.length - 8);
        for (int pos = 12; pos + 8 <= w.length; pos += 8 + b.getInt(pos + 4)) {
            if (b.getInt(pos) == 0x61746164) { b.putInt(pos + 4, w.length - pos - 8); break; } // "data"
            if (b.getInt(pos + 4) < 0) break;
        }
        return w;
    }

    private static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static String json(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 || ch == 0x2028 || ch == 0x2029 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        }
        return b.toString();
    }
}
