/*
 * Stand-in for the OA server (WebOA.dll), which can't be had. It answers the procedures the app
 * calls, over plain HTTP, in the server's reply formats, from data kept in memory and seeded from
 * seed.txt. JDK only (com.sun.net.httpserver), Java 8 source level.
 *
 * Run: java -cp <classes> oa.OaServer <port> [seed file]
 * In a test: int port = OaServer.start(0); ... OaServer.reset(); ... OaServer.stop();
 */
package oa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

public class OaServer {

    /** A procedure: gets the request, answers the reply's (first) line. */
    public interface Proc {
        String call(Req r) throws Exception;
    }

    /** One call: parameters (names matched without case), the caller, the raw body. */
    public static class Req {
        public final String proc;
        public final String method;
        public final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body = new byte[0];
        public String contentType = "";
        /** The employee row named by UserMark, or null when the call has no UserMark. */
        public Map<String, String> emp;
        public String mark;

        Req(String proc, String method) {
            this.proc = proc;
            this.method = method;
        }

        /** Parameter value, "" when absent. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public boolean has(String name) {
            return params.containsKey(name);
        }

        /** The caller's EmpNo. */
        public String empNo() {
            return emp == null ? "" : emp.get("EmpNo");
        }
    }

    public static final String UNKNOWN_MARK = "-100";
    public static final String SERVER_ERROR = "-101";

    /** Procedures by name (matched without case). */
    public static final Map<String, Proc> PROCS = new TreeMap<String, Proc>(String.CASE_INSENSITIVE_ORDER);
    /** Tables by name: the seed's sections plus whatever procedures store. */
    static final Map<String, List<Map<String, String>>> DB = new TreeMap<String, List<Map<String, String>>>(String.CASE_INSENSITIVE_ORDER);
    /** User mark → EmpNo. */
    static final Map<String, String> MARKS = new ConcurrentHashMap<String, String>();
    static final Object LOCK = new Object();
    static volatile boolean orderPaid = false;
    static volatile boolean verbose = Boolean.getBoolean("oa.log");
    static String seedPath;
    static HttpServer server;
    static ExecutorService pool;
    static final SecureRandom RND = new SecureRandom();

    static {
        Procs.register(PROCS);
    }

    // ------------------------------------------------------------------ start / stop / reset

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        if (args.length > 1) seedPath = args[1];
        verbose = true;
        int bound = start(port);
        System.out.println("OA server stand-in on http://127.0.0.1:" + bound + "/WebOA.dll/  (DataBase "
                + config("DataBase") + ", seed " + seedFile() + ")");
    }

    /** Starts the stand-in on the port (0 = a free one), seeded from the seed file; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) stop();
        reset();
        server = HttpServer.create(new InetSocketAddress(port), 50);
        server.createContext("/", OaServer::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        return server.getAddress().getPort();
    }

    /** As start(port), seeded from the given file. */
    public static synchronized int start(int port, String seed) throws IOException {
        seedPath = seed;
        return start(port);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public static int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** Forgets everything stored and every user mark, reloads the seed, sets the order unpaid. */
    public static void reset() {
        synchronized (LOCK) {
            DB.clear();
            MARKS.clear();
            orderPaid = false;
            try {
                loadSeed(new String(Files.readAllBytes(seedFile().toPath()), "UTF-8"));
                // each module's own seed beside it: seed-<module>.txt
                File[] more = seedFile().getAbsoluteFile().getParentFile().listFiles((d, n) -> n.startsWith("seed-") && n.endsWith(".txt"));
                if (more != null) {
                    Arrays.sort(more);
                    for (File f : more) loadSeed(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
                }
            } catch (IOException e) {
                throw new RuntimeException("OA stand-in: cannot read seed " + seedFile(), e);
            }
        }
    }

    /** Test-only: the enterprise order (GetOAOrderState) counts as paid. */
    public static void setOrderPaid(boolean paid) {
        orderPaid = paid;
    }

    public static void setVerbose(boolean on) {
        verbose = on;
    }

    /** -Doa.seed, else stubs/oa-server/seed.txt found from the working directory upwards. */
    static File seedFile() {
        String s = seedPath != null ? seedPath : System.getProperty("oa.seed");
        if (s != null) return new File(s);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/oa-server/seed.txt");
            if (f.isFile()) return f;
        }
        return new File("stubs/oa-server/seed.txt");
    }

    // ------------------------------------------------------------------ seed

    /**
     * "[Table]" starts a table, its next line names the columns ("A|B|C"), each later line is a row.
     * "#" lines and blank lines are skipped; an empty cell stays "" in the row.
     */
    static void loadSeed(String text) {
        String table = null;
        String[] cols = null;
        for (String line : text.split("\r?\n")) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) continue;
            if (t.startsWith("[") && t.endsWith("]")) {
                table = t.substring(1, t.length() - 1).trim();
                rows(table);
                cols = null;
            } else if (table != null && cols == null) {
                cols = t.split("\\|", -1);
            } else if (table != null) {
                String[] v = t.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 0; i < cols.length; i++) row.put(cols[i].trim(), i < v.length ? v[i].trim() : "");
                rows(table).add(row);
            }
        }
    }

    // ------------------------------------------------------------------ data helpers

    /** The rows of a table (created empty when new). */
    public static List<Map<String, String>> rows(String table) {
        List<Map<String, String>> l = DB.get(table);
        if (l == null) {
            l = new ArrayList<Map<String, String>>();
            DB.put(table, l);
        }
        return l;
    }

    /** Rows whose field equals the value. */
    public static List<Map<String, String>> where(String table, String field, String value) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : rows(table)) if (value != null && value.equals(r.get(field))) out.add(r);
        return out;
    }

    /** First row whose field equals the value, or null. */
    public static Map<String, String> find(String table, String field, String value) {
        List<Map<String, String>> l = where(table, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Next number for a numeric key field: max + 1. */
    public static String nextNo(String table, String field) {
        long max = 0;
        for (Map<String, String> r : rows(table)) {
            try {
                max = Math.max(max, Long.parseLong(r.get(field)));
            } catch (Exception ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** Adds a row (key/value pairs) to a table and returns it. */
    public static Map<String, String> insert(String table, String... kv) {
        Map<String, String> r = row(kv);
        rows(table).add(r);
        return r;
    }

    /** Removes the rows matching all the key/value pairs; returns how many. */
    public static int delete(String table, String... kv) {
        int n = 0;
        for (Iterator<Map<String, String>> it = rows(table).iterator(); it.hasNext(); ) {
            Map<String, String> r = it.next();
            boolean all = true;
            for (int i = 0; i + 1 < kv.length; i += 2) if (!kv[i + 1].equals(r.get(kv[i]))) all = false;
            if (all) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** A row from key/value pairs. */
    public static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    /** A [Config] value. */
    public static String config(String key) {
        Map<String, String> r = find("Config", "Key", key);
        return r == null ? "" : r.get("Value");
    }

    /** The non-empty entries of a comma list ("2,3," gives 2 and 3). */
    public static List<String> nos(String list) {
        List<String> out = new ArrayList<String>();
        for (String s : (list == null ? "" : list).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** A whole number, 0 when the text is none. */
    public static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static Map<String, String> empByNo(String empNo) {
        return find("Emp", "EmpNo", empNo);
    }

    /** A new user mark for the employee. */
    static String newMark(String empNo) {
        String m = Long.toHexString(RND.nextLong() & Long.MAX_VALUE).toUpperCase();
        MARKS.put(m, empNo);
        return m;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Adds a to-do reminder for an employee (counted by GetRemindDataSet). */
    public static void remind(String empNo, String blKindNo, String blNo) {
        insert("Remind", "EmpNo", empNo, "BlKindNo", blKindNo, "BlNo", blNo);
    }

    // ------------------------------------------------------------------ reply encodings

    /** Base64 of UTF-8 text: the form of a TextFIELD value (and of raw replies' text fields). */
    public static String b64(String s) {
        return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(Charset.forName("UTF-8")));
    }

    /**
     * A DataSet reply: base64 of zlib-deflated GBK JSON
     * {"FIELD":"A.B","DisplayFIELD":"b64.b64","TextFIELD":"B","TABLE":[{"F0":..,"F1":..}]}.
     * fields and textFields are dot-separated names; each row gives values by field name. A
     * TextFIELD value is sent as base64 of its UTF-8 text (absent → ""); an absent plain value is
     * sent as "null", as the server sends a database null.
     */
    public static String table(String fields, String textFields, List<Map<String, String>> rows) {
        return table(fields, fields, textFields, rows);
    }

    /** As table(fields, textFields, rows), with display labels of their own (one per field). */
    public static String table(String fields, String labels, String textFields, List<Map<String, String>> rows) {
        String[] f = fields.split("\\."), l = labels.split("\\.");
        StringBuilder disp = new StringBuilder();
        for (int i = 0; i < l.length; i++) disp.append(i > 0 ? "." : "").append(b64(l[i]));
        StringBuilder sb = new StringBuilder("{\"FIELD\":").append(q(fields))
                .append(",\"DisplayFIELD\":").append(q(disp.toString()))
                .append(",\"TextFIELD\":").append(q(textFields == null ? "" : textFields))
                .append(",\"TABLE\":");
        appendRows(sb, f, textFields, rows);
        return pack(sb.append('}').toString());
    }

    /** A raw-message reply ({"TABLE":[{"F0":..}]}, zlib + base64), fields as in table(). */
    public static String raw(String fields, String textFields, List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("{\"TABLE\":");
        appendRows(sb, fields.split("\\."), textFields, rows);
        return pack(sb.append('}').toString());
    }

    private static void appendRows(StringBuilder sb, String[] f, String textFields, List<Map<String, String>> rows) {
        String tf = "." + (textFields == null ? "" : textFields) + ".";
        sb.append('[');
        for (int r = 0; r < rows.size(); r++) {
            Map<String, String> row = rows.get(r);
            sb.append(r > 0 ? ",{" : "{");
            for (int i = 0; i < f.length; i++) {
                String v = row.get(f[i]);
                if (tf.contains("." + f[i] + ".")) v = b64(v);
                else if (v == null) v = "null";
                sb.append(i > 0 ? "," : "").append(q("F" + i)).append(':').append(q(v));
            }
            sb.append('}');
        }
        sb.append(']');
    }

    /** JSON string literal; non-ASCII as \\uXXXX so no character is lost to GBK. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** GBK bytes → zlib deflate → base64 (one line). */
    static String pack(String json) {
        byte[] in = json.getBytes(Charset.forName("GBK"));
        Deflater d = new Deflater();
        d.setInput(in);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) out.write(buf, 0, d.deflate(buf));
        d.end();
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // ------------------------------------------------------------------ HTTP

    static void handle(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        String path = ex.getRequestURI().getRawPath();
        String name = path == null ? "" : path.replaceAll("/+$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        Req r = new Req(name, ex.getRequestMethod());
        try {
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            r.body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            r.contentType = ct == null ? "" : ct;
            if (r.contentType.startsWith("application/x-www-form-urlencoded"))
                parseQuery(new String(r.body, "ISO-8859-1"), r.params);
            Proc p = PROCS.get(name);
            if (p == null) {
                status = 404;
                reply = "unknown procedure " + name;
                System.err.println("OA stand-in: unknown procedure " + name + " " + r.params);
            } else {
                synchronized (LOCK) {
                    if (r.has("UserMark")) {
                        r.mark = r.p("UserMark");
                        String empNo = MARKS.get(r.mark);
                        r.emp = empNo == null ? null : empByNo(empNo);
                    }
                    if (r.has("UserMark") && r.emp == null) reply = UNKNOWN_MARK;
                    else reply = p.call(r);
                }
            }
        } catch (Exception e) {
            System.err.println("OA stand-in: " + name + " " + r.params + " failed");
            e.printStackTrace();
            reply = SERVER_ERROR;
        }
        if (reply == null) reply = "null";
        if (verbose) System.err.println("OA " + r.method + " " + name + " " + r.params + " -> " + abbrev(reply));
        byte[] out = (reply + "\r\n").getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static String abbrev(String s) {
        return s.length() > 60 ? s.substring(0, 60) + "...(" + s.length() + ")" : s;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** k=v&k=v; values percent-decoded ('+' = space) as UTF-8, or GBK when not valid UTF-8. */
    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String part : q.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') b.write(' ');
            else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x80) b.write(c);
            else {
                byte[] u = String.valueOf(c).getBytes(Charset.forName("UTF-8"));
                b.write(u, 0, u.length);
            }
        }
        byte[] bytes = b.toByteArray();
        try {
            return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("GBK"));
        }
    }

    static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
