/*
 * Serves the app's requests from one in-memory JSON seed, which every handler reads and changes in
 * place. The constructor first moves every date in the seed forward by whole months until the
 * newest falls in the current month. It then registers the handlers and recomputes each order's
 * totals. Each call to dispatch is synchronized and runs in this order: it checks that the usuario
 * and hash fields match a session that login created, records the requested database for the api
 * block of the reply, refreshes every client's counters and then runs the handler. A path with no
 * handler goes to the file server, which returns uploads that were stored earlier or builds a
 * small PDF or image.
 */
package com.norlezo.deposito.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: the data and the endpoint handlers. One map from path (without
 * slashes) to handler; each handler reads form fields from Req and returns a JsonObject (JSON
 * reply), a byte[] (a PDF or an image) or a String (HTML). Records are JSON objects whose keys
 * are the app's entity field names; keys that start with "_" are internal links and never leave
 * the server.
 */
public class Backend {

    /** One request: the path, its form/multipart text fields, its file parts and the caller. */
    public static class Req {
        public String path;
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JsonObject user;

        /** First non-empty value among the names. */
        public String get(String... names) {
            for (String n : names) {
                String v = p.get(n);
                if (v != null && !v.trim().isEmpty()) return v.trim();
            }
            return null;
        }

        /** First non-empty value among the names, else def. */
        public String or(String def, String... names) {
            String v = get(names);
            return v == null ? def : v;
        }
    }

    private static final String AUTH_ERROR = "Authentication Error";

    /** Endpoints whose reply declares error as an array of strings. */
    private static final Set<String> ARRAY_ERROR = Set.of("compra_nueva", "cheque", "recibo_nuevo",
            "pago_cheque", "pago_efectivo", "pedido_pago_cheque", "pedido_pago_efectivo", "caja_ingreso",
            "caja_transferencia");

    /** A seed date: yyyy-MM-dd, or yyyy-MM-dd HH:mm:ss. */
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

    private final JsonObject seed;
    private final JsonObject settings;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** Uploaded files by the relative path the replies give them. */
    private final Map<String, byte[]> stored = new HashMap<>();
    /** The database the request being answered names. */
    private String database;

    public Backend(JsonObject seed) {
        this.seed = seed;
        this.settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        // Every date moves by the whole months that bring the newest into the current month.
        String[] newest = {""};
        dates(seed, d -> {
            if (d.compareTo(newest[0]) > 0) newest[0] = d;
            return d;
        });
        if (!newest[0].isEmpty()) {
            long months = ChronoUnit.MONTHS.between(YearMonth.parse(newest[0].substring(0, 7)), YearMonth.now());
            dates(seed, d -> LocalDate.parse(d.substring(0, 10)).plusMonths(months) + d.substring(10));
        }
        register();
        for (JsonObject p : all("pedidos")) recalc(p);
    }

    public JsonObject settings() {
        return settings;
    }

    /** Sets a setting (e.g. app_min, app_latest, databases: "LIVE" to serve LIVE only) while the server runs. */
    public synchronized void setSetting(String key, String value) {
        settings.addProperty(key, value);
    }

    /** Live collection by seed name (clientes, pedidos, cheques, ...), for tests that inspect data. */
    public synchronized List<JsonObject> collection(String name) {
        return all(name);
    }

    public synchronized Object dispatch(Req q) {
        Function<Req, Object> h = routes.get(q.path);
        if (h == null) return file(q.path);
        if (!q.path.equals("login")) {
            String usuario = q.get("usuario");
            String hash = q.get("hash");
            if (usuario == null || hash == null || !usuario.equals(sessions.get(hash))) {
                JsonObject r = new JsonObject();
                if (ARRAY_ERROR.contains(q.path)) {
                    JsonArray a = new JsonArray();
                    a.add(AUTH_ERROR);
                    r.add("error", a);
                } else {
                    r.addProperty("error", AUTH_ERROR);
                }
                r.addProperty("error_descripcion", AUTH_ERROR);
                return r;
            }
            q.user = find("usuarios", "usuario", usuario);
        }
        database = q.get("database");
        for (JsonObject c : all("clientes")) counters(c); // as of this reply, whichever reply carries the client
        return h.apply(q);
    }

    // ------------------------------------------------------------------ helpers

    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        return num(s(o, k));
    }

    static double num(String v) {
        if (v == null) return 0;
        try {
            return Double.parseDouble(v.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number as the payment screens show and send it ("1.234,56"), or plain ("1234.56"). */
    static double decimal(String v) {
        if (v != null && v.lastIndexOf(',') > v.lastIndexOf('.')) v = v.replace(".", "").replace(",", ".");
        return num(v);
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static boolean flag(JsonObject o, String k) {
        String v = s(o, k);
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Replaces every date (see DATE) of the element, at any depth, by what f makes of it. */
    private static void dates(JsonElement e, Function<String, String> f) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) dates(x, f);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (v.isJsonPrimitive() && DATE.matcher(v.getAsString()).matches()) en.setValue(new JsonPrimitive(f.apply(v.getAsString())));
            else dates(v, f);
        }
    }

    private List<JsonObject> all(String name) {
        List<JsonObject> list = new ArrayList<>();
        if (!seed.has(name)) seed.add(name, new JsonArray());
        for (JsonElement e : seed.getAsJsonArray(name)) list.add(e.getAsJsonObject());
        return list;
    }

    private List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all(name)) if (test.test(o)) list.add(o);
        return list;
    }

    private JsonObject find(String name, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : all(name)) if (s(o, key).equals(value)) return o;
        return null;
    }

    private static JsonObject first(List<JsonObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private void add(String name, JsonObject o) {
        all(name);
        seed.getAsJsonArray(name).add(o);
    }

    private void remove(String name, JsonObject o) {
        seed.getAsJsonArray(name).remove(o);
    }

    private long nextId(String name, String key) {
        long max = 0;
        for (JsonObject o : all(name)) max = Math.max(max, (long) d(o, key));
        return max + 1;
    }

    /** Copy without the internal "_" keys, at every level. */
    static JsonElement clean(JsonElement e) {
        if (e == null) return null;
        if (e.isJsonObject()) {
            JsonObject c = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().startsWith("_")) c.add(en.getKey(), clean(en.getValue()));
            }
            return c;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(clean(x));
            return a;
        }
        return e;
    }

    static JsonArray out(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(clean(o));
        return a;
    }

    private JsonObject api(Integer total) {
        JsonObject a = new JsonObject();
        // The databases served, the first one for a request that names none of them.
        List<String> served = List.of(s(settings, "databases").split(","));
        a.addProperty("database", database != null && served.contains(database) ? database : served.get(0));
        a.addProperty("api_url", s(settings, "api_url"));
        a.addProperty("app_latest", s(settings, "app_latest"));
        a.addProperty("app_min", s(settings, "app_min"));
        if (total != null) a.addProperty("record_total", String.valueOf(total));
        return a;
    }

    private JsonObject reply() {
        JsonObject r = new JsonObject();
        r.add("api", api(null));
        return r;
    }

    private JsonObject error(String path, String message) {
        JsonObject r = reply();
        if (ARRAY_ERROR.contains(path)) {
            JsonArray a = new JsonArray();
            a.add(message);
            r.add("error", a);
        } else {
            r.addProperty("error", message);
        }
        r.addProperty("error_descripcion", message);
        return r;
    }

    /** Puts one page of the list under key (record_start offset, record_count size) and the total. */
    private JsonObject page(JsonObject r, String key, List<JsonObject> list, Req q, boolean pageNumber) {
        int count = (int) num(q.or("0", "record_count"));
        int start = (int) num(q.or("0", "record_start"));
        if (pageNumber && start > 0) start = (start - 1) * Math.max(count, 1);
        int from = Math.min(Math.max(start, 0), list.size());
        int to = count > 0 ? Math.min(from + count, list.size()) : list.size();
        r.add(key, out(list.subList(from, to)));
        r.add("api", api(list.size()));
        return r;
    }

    private static boolean like(JsonObject o, String search, String... keys) {
        if (search == null) return true;
        String needle = search.toLowerCase(Locale.ROOT);
        for (String k : keys) if (s(o, k).toLowerCase(Locale.ROOT).contains(needle)) return true;
        return false;
    }

    /** The app asks for unread items with leido "no" (read: "si"); the items hold "0"/"1". */
    private static String leido(Req q) {
        String v = q.get("leido");
        return "no".equalsIgnoreCase(v) ? "0" : "si".equalsIgnoreCase(v) ? "1" : v;
    }

    /** An empty filter value, "Todos"/"TODOS" or the app's "Seleccione" placeholder (nothing chosen) matches anything. */
    private static boolean eq(JsonObject o, String key, String value) {
        if (value == null || value.equalsIgnoreCase("todos") || value.equalsIgnoreCase("seleccione")) return true;
        return s(o, key).equalsIgnoreCase(value);
    }

    /** Range ends are dates (the app sends some without leading zeros, "2026-10-1"); a time counts where both give one. */
    private static boolean range(String value, String from, String to) {
        if (from != null && compareDates(value, from) < 0) return false;
        return to == null || compareDates(value, to) <= 0;
    }

    /** Compares year, month, day, hour, minute, second as numbers, as far as both go; an empty date comes first. */
    private static int compareDates(String a, String b) {
        String[] x = a.replaceAll("^\\D+", "").split("\\D+"), y = b.replaceAll("^\\D+", "").split("\\D+");
        if (x[0].isEmpty() || y[0].isEmpty()) return Boolean.compare(!x[0].isEmpty(), !y[0].isEmpty());
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]));
            if (c != 0) return c;
        }
        return 0;
    }

    private static boolean amount(double v, String from, String to) {
        if (from != null && num(from) > 0 && v < num(from)) return false;
        return to == null || num(to) <= 0 || v <= num(to);
    }

    private JsonObject ok(String key, Object value) {
        JsonObject r = reply();
        if (value instanceof JsonElement) r.add(key, clean((JsonElement) value));
        else if (value instanceof Number) r.addProperty(key, (Number) value);
        else r.addProperty(key, value == null ? null : String.valueOf(value));
        return r;
    }

    private JsonObject copyParams(Req q, JsonObject into, String... keys) {
        for (String k : keys) {
            String v = q.get(k);
            if (v != null) into.addProperty(k, v);
        }
        return into;
    }

    /** Stores an uploaded file (base64 text part or file part) and returns its relative path. */
    private String storeUpload(Req q, String part, String folder, String ext) {
        byte[] data = q.files.get(part);
        if (data == null && q.get(part) != null) {
            try {
                data = Base64.getMimeDecoder().decode(q.get(part));
            } catch (IllegalArgumentException e) {
                data = q.get(part).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (data == null) return null;
        String name = folder + "/" + UUID.randomUUID().toString().substring(0, 8) + "." + ext;
        stored.put(name, data);
        JsonObject f = new JsonObject();
        f.addProperty("path", name);
        f.addProperty("size", data.length);
        add("archivos", f);
        return name;
    }

    /** A 1/0 flag field; anything else (e.g. a CUIT sent under the same name) counts as 0. */
    private static String bit(Req q, String name) {
        return "1".equals(q.get(name)) ? "1" : "0";
    }

    private String userName(Req q) {
        return q.user == null ? "" : s(q.user, "usuario");
    }

    // ------------------------------------------------------------------ domain helpers

    private JsonObject pedido(Req q) {
        return find("pedidos", "id", q.get("pedido_id", "pedido", "id"));
    }

    private List<JsonObject> lines(String pedidoId) {
        return where("pedido_productos", o -> s(o, "_pedido_id").equals(pedidoId));
    }

    private boolean pending(JsonObject p) {
        return flag(p, "confirmado") && !flag(p, "entregado") && !flag(p, "borrado");
    }

    /** The order states the app filters by (its estado strings). */
    private boolean estado(JsonObject p, String estado) {
        if (estado == null || estado.equalsIgnoreCase("todos")) return true;
        switch (estado) {
            case "Armado Pendiente": return pending(p) && !flag(p, "armado");
            case "Entrega Pendiente": return pending(p);
            case "Entrega en Deposito": return pending(p) && flag(p, "entrega_retiro");
            case "Entrega en Transporte": return pending(p) && flag(p, "entrega_transporte");
            case "Entrega con Reparto": return pending(p) && flag(p, "entrega_reparto");
            case "Impresion Pendiente": return pending(p) && !flag(p, "impreso");
            case "Pago Pendiente": return flag(p, "confirmado") && !flag(p, "pagado");
            case "Entregado": return flag(p, "entregado");
            case "Facturado": return flag(p, "facturado");
            case "Confirmado": return flag(p, "confirmado");
            case "Sin Confirmar": return !flag(p, "confirmado");
            default: return true;
        }
    }

    /** The client's counters, counted as the lists they open (pedidos, entregas_pendientes, cheques) count. */
    private void counters(JsonObject c) {
        String cuit = s(c, "cuit");
        Predicate<JsonObject> mine = p -> s(p, "cuit").equals(cuit) && !flag(p, "borrado");
        for (int days : new int[]{30, 90}) {
            String from = LocalDate.now().minusDays(days).toString();
            c.addProperty("pedidos_" + days, where("pedidos", p -> mine.test(p) && range(s(p, "fecha"), from, today())).size());
        }
        c.addProperty("pedidos_entregas", where("pedidos", p -> mine.test(p) && pending(p)).size());
        c.addProperty("pedidos_pago", where("pedidos", p -> mine.test(p) && estado(p, "Pago Pendiente")).size());
        c.addProperty("cheques", where("cheques", o -> s(o, "cliente").equals(cuit) || s(o, "cuit").equals(cuit)).size());
    }

    /** Recomputes an order's totals and paid state from its lines and payments. */
    private void recalc(JsonObject p) {
        String id = s(p, "id");
        double total = 0;
        for (JsonObject l : lines(id)) {
            double t = d(l, "precio") * d(l, "cantidad");
            l.addProperty("total_monto", money(t));
            l.addProperty("precio_monto", money(d(l, "precio")));
            total += t;
        }
        double paid = 0;
        double dolar = num(s(p, "cotizacion_dolar"));
        if (dolar <= 0) dolar = num(s(settings, "dolar"));
        for (JsonObject pg : where("pagos", o -> s(o, "pedido_id").equals(id))) {
            double usd = d(pg, "monto_usd");
            if (usd <= 0) usd = s(pg, "moneda").equalsIgnoreCase("USD") ? d(pg, "monto") : d(pg, "monto") / dolar;
            paid += usd;
        }
        double pend = Math.max(0, total - paid);
        p.addProperty("total_usd", money(total));
        p.addProperty("precio_total_usd", money(total));
        p.addProperty("pagos_registrados_usd", money(paid));
        p.addProperty("pagos_pendientes_usd", money(pend));
        p.addProperty("pagos_pendiente", money(pend));
        p.addProperty("pagado", pend < 0.01 ? 1 : 0);
        p.addProperty("deuda_semaforo", pend < 0.01 ? "#2E7D32" : paid > 0 ? "#F9A825" : "#C62828");
        p.addProperty("notas_deposito", where("notas", n -> s(n, "_tabla").equals("pedido") && s(n, "tabla_id").equals(id)).size());
    }

    private double reserved(String codigo) {
        double r = 0;
        for (JsonObject p : all("pedidos")) {
            if (!pending(p)) continue;
            for (JsonObject l : lines(s(p, "id"))) if (s(l, "codigo_unico").equals(codigo)) r += d(l, "cantidad");
        }
        return r;
    }

    /** Stock record with the reserved/available figures of the pending orders. */
    private JsonObject stockView(JsonObject st) {
        JsonObject o = (JsonObject) clean(st);
        double real = d(st, "stock");
        double res = reserved(s(st, "codigo_unico"));
        double disp = real - res;
        o.addProperty("stock_reservado", money(res));
        o.addProperty("stock_disponible", money(disp));
        o.addProperty("stock_reservado_color", res > 0 ? "#F9A825" : "#757575");
        o.addProperty("stock_disponible_color", disp > 0 ? "#2E7D32" : "#C62828");
        o.addProperty("semaforo", real <= 0 ? "#C62828" : disp <= 0 ? "#F9A825" : "#2E7D32");
        o.addProperty("background", real <= 0 ? "#FFCDD2" : disp <= 0 ? "#FFF9C4" : "#C8E6C9");
        return o;
    }

    private void moveStock(String codigo, double delta, String tipo, JsonObject pedido, Req q) {
        JsonObject st = find("stock", "codigo_unico", codigo);
        if (st == null) return;
        double before = d(st, "stock");
        st.addProperty("stock", before + delta);
        JsonObject m = new JsonObject();
        m.addProperty("codigo_producto", codigo);
        m.addProperty("pedidoCategoria", s(st, "categoria"));
        m.addProperty("pedidoDescripcion", s(st, "titulo"));
        m.addProperty("cliente", pedido == null ? "" : s(pedido, "razon_social"));
        m.addProperty("pedido_id", pedido == null ? "" : s(pedido, "id"));
        m.addProperty("vendedor", pedido == null ? "" : s(pedido, "vendedor_nombre"));
        m.addProperty("tipo_movimiento", tipo);
        m.addProperty("stock", money(Math.abs(delta)));
        m.addProperty("medida", s(st, "medida"));
        m.addProperty("anterior", money(before));
        m.addProperty("nuevo", money(before + delta));
        m.addProperty("fecha", now());
        m.addProperty("usuario", userName(q));
        add("stock_movimientos", m);
    }

    /** A box movement: changes the balance of the box in the currency and records the movement. */
    private JsonObject moveBox(String cajaId, String moneda, double monto, String tipo, String detalle, String notas,
                               String pedidoId, String cliente, Req q) {
        JsonObject caja = find("cajas", "id", cajaId == null ? "1" : cajaId);
        if (caja == null) caja = all("cajas").get(0);
        boolean usd = moneda != null && moneda.toUpperCase(Locale.ROOT).contains("USD");
        String key = usd ? "saldo_usd" : "saldo";
        double saldo = d(caja, key) + monto;
        caja.addProperty(key, money(saldo));
        JsonObject m = new JsonObject();
        m.addProperty("caja_id", (long) d(caja, "id"));
        m.addProperty("caja_nombre", s(caja, "nombre"));
        m.addProperty("fecha", now());
        m.addProperty("tipo_movimiento", tipo);
        m.addProperty("detalle", detalle);
        m.addProperty("moneda", usd ? "USD" : "ARS");
        m.addProperty("monto", money(monto));
        m.addProperty("saldo_nuevo", money(saldo));
        m.addProperty("pedido_id", pedidoId == null ? "" : pedidoId);
        m.addProperty("cliente", cliente == null ? "" : cliente);
        m.addProperty("usuario", userName(q));
        m.addProperty("usuario_nombre", q.user == null ? "" : s(q.user, "nombre"));
        m.addProperty("notas", notas == null ? "" : notas);
        add("movimientos", m);
        return m;
    }

    private JsonObject clienteNotas(String cuit) {
        JsonObject r = reply();
        r.addProperty("cliente_id", cuit);
        JsonObject n = new JsonObject();
        n.add("nota_para_administracion_y_deposito",
                out(where("notas", o -> s(o, "_tabla").equals("cliente") && s(o, "tabla_id").equals(cuit))));
        n.add("notas_seguimiento_clientes", out(where("cliente_notas", o -> s(o, "_cuit").equals(cuit))));
        r.add("notas", n);
        return r;
    }

    private JsonObject nota(Req q, String tabla, String tablaId) {
        JsonObject n = new JsonObject();
        n.addProperty("id", String.valueOf(nextId("notas", "id")));
        n.addProperty("_tabla", tabla);
        n.addProperty("tabla_id", tablaId);
        n.addProperty("nota", q.get("nota", "notas", "texto") == null ? "" : q.get("nota", "notas", "texto"));
        n.addProperty("administracion", bit(q, "administracion"));
        n.addProperty("deposito", bit(q, "deposito"));
        n.addProperty("cliente", bit(q, "cliente"));
        n.addProperty("alerta", bit(q, "alerta"));
        n.addProperty("fecha", now());
        n.addProperty("usuario", userName(q));
        add("notas", n);
        return n;
    }

    private void editNota(JsonObject n, Req q) {
        if (n == null) return;
        copyParams(q, n, "nota", "administracion", "deposito", "cliente", "alerta");
        if (q.get("nota") == null && q.get("notas") != null) n.addProperty("nota", q.get("notas"));
    }

    /**
     * The file server (Constantes.PDF_URL in the app): an uploaded file comes back as it was stored; any other path
     * naming a PDF or an image answers a PDF titled with the path or a plain black picture.
     */
    private Object file(String path) {
        if (stored.containsKey(path)) return stored.get(path);
        if (path.endsWith(".pdf")) return pdf(path, List.of());
        if (!path.endsWith(".jpg") && !path.endsWith(".png")) return null;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB),
                    path.endsWith(".png") ? "png" : "jpg", out);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] pdf(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td (" + esc(title) + ") Tj");
        for (String l : lines) text.append(" 0 -20 Td (").append(esc(l)).append(") Tj");
        text.append(" ET");
        String stream = text.toString();
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String esc(String s) {
        String ascii = s.replaceAll("[^\\x20-\\x7E]", "?");
        return ascii.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static String html(String title, List<String> lines) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h2>").append(title).append("</h2><table>");
        for (String l : lines) sb.append("<tr><td>").append(l.replace("<", "&lt;")).append("</td></tr>");
        return sb.append("</table></body></html>").toString();
    }

    private List<String> pedidoLines(JsonObject p) {
        List<String> l = new ArrayList<>();
        l.add("Cliente: " + s(p, "razon_social") + " (" + s(p, "cuit") + ")");
        l.add("Fecha: " + s(p, "fecha"));
        for (JsonObject x : lines(s(p, "id"))) {
            l.add(s(x, "cantidad") + " x " + s(x, "titulo") + "  " + s(x, "precio_moneda") + " " + s(x, "total_monto"));
        }
        l.add("Total USD: " + s(p, "total_usd"));
        return l;
    }

    private List<String> reciboLines(JsonObject r) {
        List<String> l = new ArrayList<>();
        l.add("Cliente: " + s(r, "cliente_nombre") + " (" + s(r, "cliente_cuit") + ")");
        l.add("Fecha: " + s(r, "fecha"));
        l.add("Efectivo: " + s(r, "efectivo") + "  Cheques: " + s(r, "cheques_monto") + "  Dolares: " + s(r, "dolares"));
        l.add("Total: " + s(r, "total"));
        return l;
    }

    private JsonObject recibo(Req q) {
        if (q.get("recibo_id", "id") == null) return find("recibos", "numero", q.get("numero"));
        return find("recibos", "id", q.get("recibo_id", "id"));
    }

    // ------------------------------------------------------------------ endpoints

    private void on(String path, Function<Req, Object> h) {
        routes.put(StubServer.normalize(path), h);
    }

    private void register() {
        // ---- session, users, config
        on("login", q -> {
            String usuario = q.get("usuario");
            JsonObject r = reply();
            if (usuario == null) return r; // version check: only the api block
            if (num(q.or("0", "app_version")) < num(s(settings, "app_min"))) {
                r.addProperty("error", "APP Error");
                r.addProperty("error_descripcion", "Es necesario actualizar la APP");
                return r;
            }
            JsonObject u = find("usuarios", "usuario", usuario);
            if (u == null || !s(u, "password").equals(q.or("", "password"))) {
                r.addProperty("error", "Login Error");
                r.addProperty("error_descripcion", "Usuario o contraseña incorrectos");
                return r;
            }
            String hash = UUID.randomUUID().toString().replace("-", "");
            sessions.put(hash, usuario);
            r.add("user", clean(u));
            r.addProperty("password_hash", hash);
            return r;
        });
        on("usuario", q -> ok("usuario_premisos", q.user.get("_permisos")));
        on("usuarios", q -> ok("usuarios", out(all("usuarios"))));
        on("usuario_token", q -> { // one push token per user and type; a new one replaces the old
            JsonObject t = first(where("usuarios_tokens", o -> s(o, "usuario_id").equals(q.or("", "usuario_id"))
                    && s(o, "tipo").equals(q.or("", "tipo"))));
            if (t == null) add("usuarios_tokens", t = new JsonObject());
            copyParams(q, t, "usuario_id", "tipo", "token");
            return ok("usuario_token", "1");
        });
        on("caja_usuarios", q -> ok("usuarios", out(where("usuarios", u -> !s(u, "_cajas").isEmpty()))));
        on("cajas_permisos", q -> {
            JsonArray a = new JsonArray();
            if (q.user.has("_cajas_permisos")) a = q.user.getAsJsonArray("_cajas_permisos");
            return ok("cajas_permisos", a);
        });
        on("config", q -> {
            JsonObject r = reply();
            JsonObject c = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : c.entrySet()) r.add(e.getKey(), clean(e.getValue()));
            r.add("usuarios", out(all("usuarios")));
            r.add("cajas", out(all("cajas")));
            JsonObject conf = new JsonObject();
            conf.addProperty("dolar", s(settings, "dolar"));
            conf.addProperty("precios_especiales_suspendidos", (int) num(s(settings, "precios_especiales_suspendidos")));
            r.add("config", conf);
            return r;
        });
        on("home", q -> {
            JsonObject r = reply();
            List<JsonObject> armado = where("pedidos", p -> estado(p, "Armado Pendiente"));
            List<JsonObject> imprimir = where("pedidos", p -> estado(p, "Impresion Pendiente"));
            List<JsonObject> entrega = where("pedidos", p -> pending(p) && flag(p, "armado"));
            List<JsonObject> deposito = where("pedidos", p -> estado(p, "Entrega en Deposito"));
            List<JsonObject> transporte = where("pedidos", p -> estado(p, "Entrega en Transporte"));
            List<JsonObject> reparto = where("pedidos", p -> estado(p, "Entrega con Reparto"));
            r.addProperty("entregas_pendientes", where("pedidos", this::pending).size());
            r.addProperty("pedidos_armado", armado.size());
            r.addProperty("pedidos_imprimir", imprimir.size());
            r.addProperty("entregas_transporte", transporte.size());
            r.addProperty("entregas_reparto", reparto.size());
            r.addProperty("entregas_deposito", deposito.size());
            r.add("listado_pedidos_armado", out(armado));
            r.add("listado_pedidos_entrega", out(entrega));
            r.add("listado_pedidos_imprimir", out(imprimir));
            r.add("listado_entregas_deposito", out(deposito));
            r.add("listado_entregas_transporte", out(transporte));
            r.add("listado_entregas_reparto", out(reparto));
            return r;
        });

        // ---- notifications and messages
        on("notificaciones", q -> {
            String leido = leido(q);
            List<JsonObject> l = where("notificaciones", n -> eq(n, "leido", leido));
            l.sort(Comparator.comparing((JsonObject n) -> s(n, "fecha_alta")).reversed());
            return page(reply(), "notificaciones", l, q, false);
        });
        on("notificacion_leida", q -> {
            JsonObject n = find("notificaciones", "id", q.get("id", "notificacion_id"));
            if (n == null) return error(q.path, "Notificacion inexistente");
            n.addProperty("leido", "1");
            return ok("notificacion_leida", "1");
        });
        on("notificaciones_todo_leido", q -> {
            for (JsonObject n : all("notificaciones")) n.addProperty("leido", "1");
            return ok("notificaciones_todo_leido", "1");
        });
        on("notificaciones_eliminar_viejas", q -> {
            List<JsonObject> read = where("notificaciones", n -> flag(n, "leido"));
            for (JsonObject n : read) remove("notificaciones", n);
            return ok("notificaciones_eliminadas", String.valueOf(read.size()));
        });
        on("mensajes_recibidos", q -> ok("mensajes", out(where("mensajes",
                m -> s(m, "_para").equals(userName(q)) && eq(m, "leido", leido(q))))));
        on("mensajes_enviados", q -> ok("mensajes", out(where("mensajes",
                m -> s(m, "de").equals(userName(q)) && eq(m, "leido", leido(q))))));
        on("mensajes", q -> ok("mensajes", out(where("mensajes",
                m -> s(m, "de").equals(userName(q)) || s(m, "_para").equals(userName(q))))));
        on("mensaje_leido", q -> {
            JsonObject m = find("mensajes", "id", q.get("id", "mensaje_id"));
            if (m == null) return error(q.path, "Mensaje inexistente");
            m.addProperty("leido", "1");
            return ok("mensaje_leido", "1");
        });
        on("mensaje_enviar", q -> {
            JsonObject m = new JsonObject();
            m.addProperty("id", String.valueOf(nextId("mensajes", "id")));
            m.addProperty("de", userName(q));
            m.addProperty("_para", q.or("", "para", "puesto", "destinatario"));
            m.addProperty("titulo", q.or("", "titulo", "asunto"));
            m.addProperty("texto", q.or("", "texto", "mensaje"));
            m.addProperty("fecha_alta", now());
            m.addProperty("leido", "0");
            add("mensajes", m);
            JsonObject r = ok("mensaje", m);
            r.addProperty("detalle", "Mensaje enviado");
            return r;
        });

        // ---- clients, contacts, transports, notes
        on("clientes", q -> {
            String search = q.get("busqueda", "search", "cliente_nombre", "nombre", "clienteNombre");
            // A seller's list comes with his user id; the filter screen sends the login.
            JsonObject byId = find("usuarios", "id", q.get("vendedor"));
            String vendedor = byId != null ? s(byId, "usuario") : q.get("vendedor");
            // The app sends the labels "Clientes Activos", "Clientes Inactivos", "Todos los Clientes".
            String e = q.get("estado", "cliente_estado", "clienteEstado");
            String estado = e == null ? null : e.toLowerCase(Locale.ROOT).contains("todos") ? "todos"
                    : e.toLowerCase(Locale.ROOT).contains("inactiv") ? "inactivo" : e;
            List<JsonObject> l = where("clientes", c -> like(c, search, "razon_social", "nombre", "nombre_corto",
                    "nombre_busquedas", "cuit")
                    && eq(c, "cuit", q.get("cuit"))
                    && (vendedor == null || vendedor.equalsIgnoreCase("todos") || s(c, "vendedor").equalsIgnoreCase(vendedor)
                    || s(c, "vendedor_nombre").equalsIgnoreCase(vendedor))
                    && (estado == null || estado.equalsIgnoreCase("todos")
                    || (estado.equalsIgnoreCase("incobrable") ? flag(c, "incobrable")
                    : estado.equalsIgnoreCase("inactivo") ? !flag(c, "activo") : flag(c, "activo")))
                    && (!"1".equals(q.get("herrajes", "solo_herrajes", "soloHerrajes")) || flag(c, "herrajes"))
                    && (!"1".equals(q.get("telas", "cortinas", "solo_telas", "soloTelas")) || flag(c, "cortinas")));
            l.sort(Comparator.comparing(c -> s(c, "razon_social")));
            return page(reply(), "clientes", l, q, false);
        });
        on("cliente", q -> {
            String cuit = q.get("cuit", "cliente");
            JsonObject c = find("clientes", "cuit", cuit);
            if (c == null) return error(q.path, "Cliente inexistente");
            JsonObject r = ok("cliente", c);
            r.add("contactos", out(where("contactos", o -> s(o, "cliente_cuit").equals(cuit))));
            r.add("transportes", out(where("transportes", o -> s(o, "_cuit").equals(cuit))));
            return r;
        });
        on("contactos", q -> {
            String contacto = q.get("contacto");
            boolean byCuit = contacto != null && find("clientes", "cuit", contacto) != null;
            String cuit = byCuit ? contacto : q.get("cuit", "cliente");
            String search = byCuit ? q.get("busqueda", "search") : q.get("busqueda", "search", "contacto");
            return ok("contactos", out(where("contactos", o -> (cuit == null || s(o, "cliente_cuit").equals(cuit))
                    && like(o, search, "nombre", "apellido", "email", "cliente_nombre", "cliente_nombre_corto"))));
        });
        on("cliente_precios", q -> {
            String cuit = q.get("cuit", "cliente");
            JsonObject c = find("clientes", "cuit", cuit);
            List<JsonObject> l = where("cliente_precios", o -> s(o, "cuit").equals(cuit));
            JsonObject r = ok("cliente_precios", out(l));
            if (c != null) r.add("cliente", clean(c));
            r.addProperty("tipo_cuenta", c == null ? "" : s(c, "tipo_cuenta"));
            r.addProperty("mensaje", l.isEmpty() ? "El cliente no tiene precios especiales" : "");
            r.addProperty("flag_precios_especiales", l.isEmpty() ? 0 : 1);
            return r;
        });
        on("cliente_estado_cuenta", q -> {
            String cuit = q.get("cuit", "cliente");
            JsonObject c = find("clientes", "cuit", cuit);
            if (c == null) return error(q.path, "Cliente inexistente");
            List<JsonObject> impagos = where("pedidos", p -> s(p, "cuit").equals(cuit) && flag(p, "confirmado") && !flag(p, "pagado"));
            double deuda = 0;
            for (JsonObject p : impagos) deuda += d(p, "pagos_pendientes_usd");
            JsonObject pedido = pedido(q);
            JsonObject e = new JsonObject();
            e.addProperty("cc_monto", s(c, "cc_monto"));
            e.addProperty("cc_plazo", s(c, "cc_plazo"));
            e.addProperty("pedidos_pago_pendiente", String.valueOf(impagos.size()));
            e.addProperty("pedidos_monto_pendiente", money(deuda));
            e.addProperty("pedidos_pagos_dias", impagos.isEmpty() ? "0" : s(impagos.get(0), "dias_confirmado"));
            e.addProperty("pedido_pagado", pedido == null ? "0" : String.valueOf((int) d(pedido, "pagado")));
            boolean autorizada = flag(c, "cuenta_corriente") ? deuda <= num(s(c, "cc_monto")) : impagos.isEmpty()
                    || (pedido != null && flag(pedido, "pagado"));
            if (flag(c, "incobrable")) autorizada = false;
            e.addProperty("entrega_autorizada", autorizada ? 1 : 0);
            e.addProperty("entrega_autorizada_string", autorizada ? "Entrega autorizada" : "Entrega no autorizada: pagos pendientes");
            JsonObject r = ok("cliente", c);
            r.add("estado_cuenta", e);
            return r;
        });
        on("cuit_detonado", q -> {
            String cuit = q.get("cuit");
            JsonObject hit = find("cuits_detonados", "cuit", cuit == null ? null : cuit.replace("-", ""));
            JsonObject r = reply();
            if (hit != null) r.add("cuit_detonado", clean(hit));
            return r;
        });
        on("transporte_nuevo", q -> {
            JsonObject t = new JsonObject();
            t.addProperty("id", nextId("transportes", "id"));
            copyParams(q, t, "nombre", "contacto", "telefono", "direccion", "cuit");
            t.addProperty("_cuit", q.or("", "cliente", "cuit"));
            add("transportes", t);
            JsonObject r = ok("transporte", t);
            r.addProperty("transporte_descripcion", "Transporte agregado");
            return r;
        });
        on("transporte_modificar", q -> {
            JsonObject t = find("transportes", "id", q.get("transporte_id", "id"));
            if (t == null) return error(q.path, "Transporte inexistente");
            copyParams(q, t, "nombre", "contacto", "telefono", "direccion");
            JsonObject r = ok("transporte", t);
            r.addProperty("transporte_descripcion", "Transporte modificado");
            return r;
        });
        on("transporte_eliminar", q -> {
            JsonObject t = find("transportes", "id", q.get("transporte_id", "id"));
            if (t == null) return error(q.path, "Transporte inexistente");
            remove("transportes", t);
            JsonObject r = ok("transporte", t);
            r.addProperty("transporte_descripcion", "Transporte eliminado");
            return r;
        });
        on("cliente_notas", q -> clienteNotas(q.get("cuit", "cliente_id", "cliente")));
        Function<Req, Object> addClienteNota = q -> {
            String cuit = q.get("cuit", "cliente_id", "cliente_cuit");
            if (cuit == null && q.get("cliente") != null && q.get("cliente").length() > 1) cuit = q.get("cliente");
            if (q.path.equals("cliente_notas_agregar")) {
                JsonObject n = new JsonObject();
                n.addProperty("id", String.valueOf(nextId("cliente_notas", "id")));
                n.addProperty("_cuit", cuit);
                n.addProperty("nota", q.or("", "nota", "notas"));
                n.addProperty("usuario", userName(q));
                n.addProperty("fecha", now());
                n.addProperty("administracion", bit(q, "administracion"));
                n.addProperty("deposito", bit(q, "deposito"));
                n.addProperty("cliente", bit(q, "cliente"));
                n.addProperty("alerta", bit(q, "alerta"));
                add("cliente_notas", n);
            } else {
                nota(q, "cliente", cuit);
            }
            return clienteNotas(cuit);
        };
        on("cliente_notas_agregar", addClienteNota);
        on("cliente_nota_agregar", addClienteNota);
        Function<Req, Object> editClienteNota = q -> {
            String id = q.get("nota_id", "id");
            JsonObject n = q.path.startsWith("cliente_notas_") ? find("cliente_notas", "id", id)
                    : first(where("notas", o -> s(o, "_tabla").equals("cliente") && s(o, "id").equals(id)));
            if (n == null) n = find("cliente_notas", "id", id);
            if (n == null) n = find("notas", "id", id);
            if (n == null) return error(q.path, "Nota inexistente");
            String cuit = n.has("_cuit") ? s(n, "_cuit") : s(n, "tabla_id");
            if (q.path.endsWith("eliminar")) {
                remove(n.has("_cuit") ? "cliente_notas" : "notas", n);
            } else {
                editNota(n, q);
            }
            return clienteNotas(cuit);
        };
        for (String p : new String[]{"cliente_notas_modificar", "cliente_nota_modificar", "cliente_nota_eliminar",
                "cliente_notas_eliminar"}) on(p, editClienteNota);

        // ---- orders
        on("pedidos", q -> {
            String cuit = q.get("cuit", "cliente");
            String search = q.get("busqueda", "search");
            String desde = q.get("fecha_desde"), hasta = q.get("fecha_hasta");
            String anio = q.get("anio"), mes = q.get("mes");
            List<JsonObject> l = where("pedidos", p -> !flag(p, "borrado")
                    && eq(p, "cuit", cuit) && estado(p, q.get("estado"))
                    && (eq(p, "vendedor", q.get("vendedor")) || eq(p, "vendedor_nombre", q.get("vendedor")))
                    && eq(p, "id", q.get("pedido_id", "numero"))
                    && like(p, search, "razon_social", "nombre_corto", "cliente", "cuit", "id")
                    && range(s(p, "fecha"), desde, hasta)
                    && range(s(p, "fecha_entregado"), q.get("fecha_entrega_desde"), q.get("fecha_entrega_hasta"))
                    && range(s(p, "fecha_confirmado"), q.get("fecha_confirmado_desde"), q.get("fecha_confirmado_hasta"))
                    && (anio == null || s(p, "fecha").startsWith(anio))
                    && (mes == null || s(p, "fecha").length() < 7 || (int) num(s(p, "fecha").substring(5, 7)) == (int) num(mes))
                    && amount(d(p, "total_usd"), q.get("monto_desde"), q.get("monto_hasta"))
                    && eq(p, "tipo_venta", q.get("tipo_venta"))
                    && (!"1".equals(q.get("telas")) || flag(p, "telas"))
                    && (!"1".equals(q.get("herrajes")) || flag(p, "herrajes"))
                    && (!"1".equals(q.get("verticales")) || flag(p, "verticales"))
                    && (!"1".equals(q.get("muestras")) || flag(p, "muestras"))
                    && (!"1".equals(q.get("devolucion")) || flag(p, "devolucion")));
            if ("Orden de Entrega".equals(q.get("orden"))) l.sort(Comparator.comparing(p -> s(p, "fecha_confirmado")));
            else l.sort(Comparator.comparingDouble((JsonObject p) -> d(p, "id")).reversed());
            return page(reply(), "pedidos", l, q, false);
        });
        on("entregas_pendientes", q -> {
            String cuit = q.get("cuit", "cliente");
            String est = q.or("Entrega Pendiente", "estado");
            List<JsonObject> l = where("pedidos", p -> eq(p, "cuit", cuit) && estado(p, est) && pending(p));
            l.sort(Comparator.comparing(p -> s(p, "fecha_confirmado")));
            return page(reply(), "pedidos", l, q, false);
        });
        on("pedido", q -> {
            JsonObject p = pedido(q);
            if (p == null) return error(q.path, "Pedido inexistente");
            String id = s(p, "id");
            JsonObject r = ok("pedido", p);
            JsonObject c = find("clientes", "cuit", s(p, "cuit"));
            if (c != null) r.add("cliente", clean(c));
            JsonObject v = new JsonObject();
            v.addProperty("nombre", s(p, "vendedor_nombre"));
            v.addProperty("usuario", s(p, "vendedor"));
            r.add("vendedor", v);
            r.add("pedido_productos", out(lines(id)));
            r.add("pedido_pagos", out(where("pagos", o -> s(o, "pedido_id").equals(id))));
            r.add("notas", out(where("notas", o -> s(o, "_tabla").equals("pedido") && s(o, "tabla_id").equals(id))));
            r.add("fotos_entrega", out(where("fotos_entrega", o -> s(o, "_pedido_id").equals(id))));
            return r;
        });
        on("pedidos_pagos_pendientes", q -> {
            String cuit = q.get("cuit", "cliente");
            return ok("pedidos_pagos_pendientes", out(where("pedidos", p -> eq(p, "cuit", cuit)
                    && flag(p, "confirmado") && !flag(p, "pagado") && !flag(p, "borrado"))));
        });
        on("pedido_modificar", q -> {
            JsonObject p = pedido(q);
            if (p == null) return error(q.path, "Pedido inexistente");
            for (String f : new String[]{"confirmado", "armado", "impreso", "entregado", "facturado", "verificado", "pagado"}) {
                String v = q.get(f);
                if (v == null) continue;
                p.addProperty(f, (int) num(v));
                p.addProperty("pedido_" + f, num(v) > 0 ? "1" : "0");
                if (f.equals("entregado")) p.addProperty("fecha_entregado", num(v) > 0 ? today() : "");
                if (f.equals("confirmado")) p.addProperty("fecha_confirmado", num(v) > 0 ? today() : "");
            }
            for (String f : new String[]{"forma_entrega", "comentarios", "deposito_notas", "entrega_diferencia"}) {
                if (q.get(f) != null) p.addProperty(f, q.get(f));
            }
            return ok("pedido_modificado", 1);
        });
        on("pedido_stock", q -> {
            JsonObject p = pedido(q);
            if (p == null) return error(q.path, "Pedido inexistente");
            JsonArray a = new JsonArray();
            for (JsonObject l : lines(s(p, "id"))) {
                JsonObject st = find("stock", "codigo_unico", s(l, "codigo_unico"));
                double cant = d(l, "cantidad");
                double stock = st == null ? 0 : d(st, "stock");
                JsonObject o = new JsonObject();
                o.addProperty("codigo_unico", s(l, "codigo_unico"));
                o.addProperty("descripcion", s(l, "titulo"));
                o.addProperty("cantidad", s(l, "cantidad"));
                o.addProperty("entregar", money(Math.min(cant, Math.max(stock, 0))));
                o.addProperty("entregar_semaforo", stock >= cant ? "#2E7D32" : "#C62828");
                o.addProperty("medida_precio", s(l, "medida"));
                o.addProperty("medida_unidad", st == null ? s(l, "medida") : s(st, "medida"));
                o.addProperty("stock_cantidad", money(stock));
                o.addProperty("stock_semaforo", stock >= cant ? "#2E7D32" : stock > 0 ? "#F9A825" : "#C62828");
                o.addProperty("stock_minimo", st == null ? "0" : s(st, "_minimo"));
                o.addProperty("stock_pedir", money(Math.max(0, cant - stock)));
                o.addProperty("sin_control_stock", st == null ? "1" : "0");
                o.addProperty("tipo_venta", s(l, "tipo_venta"));
                a.add(o);
            }
            return ok("pedido_stock", a);
        });
        on("pedido_entregar", q -> {
            JsonObject p = pedido(q);
            if (p == null) return error(q.path, "Pedido inexistente");
            if ("0".equals(q.get("entregado"))) {
                p.addProperty("entregado", 0);
                p.addProperty("pedido_entregado", "0");
                p.addProperty("fecha_entregado", "");
                return ok("pedido_modificado", 1);
            }
            if (flag(p, "entregado")) return error(q.path, "El pedido ya fue entregado");
            Map<String, Double> qty = deliveryQuantities(q);
            boolean diff = false;
            for (JsonObject l : lines(s(p, "id"))) {
                String cod = s(l, "codigo_unico");
                double give = qty.containsKey(cod) ? qty.get(cod) : d(l, "cantidad");
                if (give < d(l, "cantidad")) diff = true;
                if (give > 0) moveStock(cod, -give, "Entrega", p, q);
            }
            p.addProperty("entregado", 1);
            p.addProperty("pedido_entregado", "1");
            p.addProperty("fecha_entregado", today());
            p.addProperty("entrega_diferencia", diff ? "1" : "0");
            return ok("pedido_modificado", 1);
        });
        on("pedido_notas_modificar", q -> {
            JsonObject p = pedido(q);
            if (p == null) return error(q.path, "Pedido inexistente");
            p.addProperty("deposito_notas", q.or("", "notas", "deposito_notas"));
            if (q.get("entrega_diferencia") != null) p.addProperty("entrega_diferencia", q.get("entrega_diferencia"));
            return ok("pedido_modificado", "1");
        });
        on("pedido_nota_agregar", q -> {
            JsonObject p = pedido(q);
            if (p == null) return error(q.path, "Pedido inexistente");
            nota(q, "pedido", s(p, "id"));
            recalc(p);
            return pedidoNotasReply(p, "nota_agregada");
        });
        Function<Req, Object> editPedidoNota = q -> {
            JsonObject n = find("notas", "id", q.get("nota_id", "id"));
            if (n == null) return error(q.path, "Nota inexistente");
            JsonObject p = find("pedidos", "id", s(n, "tabla_id"));
            if (q.path.endsWith("eliminar")) remove("notas", n);
            else editNota(n, q);
            if (p != null) recalc(p);
            String done = q.path.endsWith("eliminar") ? "nota_eliminada" : "nota_modificada";
            return p == null ? ok(done, "1") : pedidoNotasReply(p, done);
        };
        on("pedido_nota_modificar", editPedidoNota);
        on("pedido_nota_eliminar", editPedidoNota);
        on("pedido_html", q -> {
            JsonObject p = pedido(q);
            return p == null ? html("Pedido inexistente", List.of()) : html("Pedido " + s(p, "id"), pedidoLines(p));
        });
        on("pedido_pdf", q -> {
            JsonObject p = pedido(q);
            return p == null ? pdf("Pedido inexistente", List.of()) : pdf("Pedido " + s(p, "id"), pedidoLines(p));
        });
        on("pedido_sendmail", q -> {
            JsonObject p = pedido(q);
            if (p == null) return ok("sendmail", "ERROR");
            return mail(q, "Pedido " + s(p, "id"));
        });
        on("pedido_producto_modificar", q -> {
            JsonObject p = pedido(q);
            if (p == null) return error(q.path, "Pedido inexistente");
            String cod = q.get("codigo_unico");
            JsonObject l = null;
            for (JsonObject x : lines(s(p, "id"))) if (s(x, "codigo_unico").equals(cod)) l = x;
            if (l == null) {
                JsonObject prod = find("productos", "codigo_unico", cod);
                if (prod == null) return error(q.path, "Producto inexistente");
                l = (JsonObject) clean(prod);
                l.addProperty("_pedido_id", s(p, "id"));
                add("pedido_productos", l);
            }
            copyParams(q, l, "cantidad", "precio", "tipo_precio");
            if (q.get("moneda") != null) l.addProperty("precio_moneda", q.get("moneda"));
            recalc(p);
            JsonObject r = ok("pedido_producto", l);
            r.add("pedido", clean(p));
            return r;
        });
        on("pedido_producto_eliminar", q -> {
            JsonObject p = pedido(q);
            if (p == null) return error(q.path, "Pedido inexistente");
            JsonObject l = null;
            for (JsonObject x : lines(s(p, "id"))) if (s(x, "codigo_unico").equals(q.get("codigo_unico"))) l = x;
            if (l == null) return error(q.path, "Producto inexistente");
            remove("pedido_productos", l);
            recalc(p);
            JsonObject r = ok("pedido_producto_eliminado", "1");
            r.add("pedido", clean(p));
            return r;
        });
        on("pedido_producto_semaforo", q -> {
            JsonObject prod = find("productos", "codigo_unico", q.get("codigo_unico"));
            if (prod == null) return error(q.path, "Producto inexistente");
            if (q.get("cantidad") != null) {
                JsonObject st = find("stock", "codigo_unico", s(prod, "codigo_unico"));
                double disp = st == null ? 0 : d(stockView(st), "stock_disponible");
                double cant = num(q.get("cantidad"));
                return ok("semaforo", cant <= disp ? "#2E7D32" : st != null && cant <= d(st, "stock") ? "#F9A825" : "#C62828");
            }
            double precio = num(q.or(s(prod, "precio"), "precio"));
            double minimo = d(prod, "precio_minimo_final_autorizado");
            return ok("semaforo", precio >= d(prod, "precio") ? "#2E7D32" : precio >= minimo ? "#F9A825" : "#C62828");
        });
        on("pedido_facturas", q -> ok("facturas", out(where("facturas", f -> s(f, "_pedido_id").equals(q.get("pedido_id", "id"))))));
        on("pedido_remitos", q -> ok("remitos", out(where("remitos", f -> s(f, "pedido").equals(q.get("pedido_id", "id"))))));
        on("pedido_recibos", q -> ok("recibos", out(where("recibos", f -> s(f, "pedido_id").equals(q.get("pedido_id", "id"))))));

        // ---- products and stock
        on("productos", q -> {
            String search = q.get("busqueda", "search", "codigo");
            List<JsonObject> l = where("productos", o -> like(o, search, "titulo", "descripcion", "codigo_unico",
                    "codigo_producto", "categoria_nombre") && eq(o, "categoria_id", q.get("categoria_id")));
            JsonArray a = new JsonArray();
            for (JsonObject o : l) {
                JsonObject x = (JsonObject) clean(o);
                JsonObject st = find("stock", "codigo_unico", s(o, "codigo_unico"));
                if (st != null) {
                    JsonObject v = stockView(st);
                    x.addProperty("stock_real", money(d(st, "stock")));
                    x.addProperty("stock_disponible", s(v, "stock_disponible"));
                    x.addProperty("stock_reservado", s(v, "stock_reservado"));
                }
                a.add(x);
            }
            return ok("productos", a);
        });
        on("catalogo", q -> {
            String codigo = q.get("codigo", "catalogo");
            return ok("catalogo", out(where("catalogo", c -> codigo == null || s(c, "codigo").equals(codigo)
                    || s(c, "codigo_catalogo").equals(codigo))));
        });
        on("stock", q -> {
            String search = q.get("busqueda", "search");
            JsonArray a = new JsonArray();
            for (JsonObject st : where("stock", o -> like(o, search, "titulo", "codigo_unico", "categoria")
                    && eq(o, "categoria", q.get("categoria")) && eq(o, "codigo_unico", q.get("codigo_unico")))) a.add(stockView(st));
            return ok("stock", a);
        });
        on("stock_general", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject st : all("stock")) a.add(stockView(st));
            JsonObject r = ok("stock_general", a);
            r.addProperty("total_productos", a.size());
            return r;
        });
        on("stock_cuadro", q -> {
            JsonArray cats = seed.has("config") && seed.getAsJsonObject("config").has("stock_cuadro_categorias")
                    ? seed.getAsJsonObject("config").getAsJsonArray("stock_cuadro_categorias") : new JsonArray();
            // listado names the figure put in "stock": disponible, reservado or real.
            String listado = q.or("real", "listado");
            String categoria = q.get("categoria", "id");
            JsonArray a = new JsonArray();
            for (JsonElement e : cats) {
                JsonObject c = (JsonObject) clean(e);
                if (categoria != null && !s(c, "id").equals(categoria) && !s(c, "nombre").equalsIgnoreCase(categoria)) continue;
                JsonArray items = new JsonArray();
                for (JsonObject st : where("stock", o -> s(o, "cuadro_titulo").equalsIgnoreCase(s(c, "nombre")))) {
                    JsonObject v = stockView(st);
                    if (listado.equalsIgnoreCase("disponible")) v.addProperty("stock", num(s(v, "stock_disponible")));
                    if (listado.equalsIgnoreCase("reservado")) v.addProperty("stock", num(s(v, "stock_reservado")));
                    items.add(v);
                }
                c.add("stock", items);
                a.add(c);
            }
            return ok("stock", a);
        });
        on("stock_movimientos", q -> {
            String cod = q.get("codigo_unico", "codigo_producto", "codigo");
            List<JsonObject> l = where("stock_movimientos", o -> eq(o, "codigo_producto", cod));
            l.sort(Comparator.comparing((JsonObject o) -> s(o, "fecha")).reversed());
            return page(reply(), "stock_movimientos", l, q, false);
        });
        on("importaciones", q -> ok("importaciones", out(all("importaciones"))));

        // ---- boxes and payments
        on("cajas", q -> {
            JsonObject r = ok("cajas", out(all("cajas")));
            for (String k : new String[]{"dolar", "descuento_tna", "descuento_tea", "descuento_tem", "descubierto_tna",
                    "descubierto_tea", "descubierto_tem"}) r.addProperty(k, s(settings, k));
            return r;
        });
        on("caja_movimientos", q -> {
            String caja = q.or("1", "caja_id");
            List<JsonObject> l = where("movimientos", m -> s(m, "caja_id").equals(caja)
                    && range(s(m, "fecha"), q.get("fecha_desde"), q.get("fecha_hasta"))
                    && eq(m, "tipo_movimiento", q.get("tipo_movimiento"))
                    && like(m, q.get("notas"), "notas", "detalle")
                    && like(m, q.get("cliente"), "cliente")
                    && eq(m, "usuario", q.get("usuario_movimiento"))
                    && eq(m, "moneda", q.get("moneda"))
                    && eq(m, "pedido_id", q.get("pedido_id"))
                    && (q.get("monto") == null || num(q.get("monto")) == 0 || Math.abs(d(m, "monto")) == num(q.get("monto")))
                    && amount(Math.abs(d(m, "monto")), q.get("monto_desde"), q.get("monto_hasta")));
            l.sort(Comparator.comparing((JsonObject m) -> s(m, "fecha")).reversed());
            return page(reply(), "movimientos", l, q, false);
        });
        on("caja_ingreso", q -> {
            double monto = num(q.get("monto"));
            if (monto == 0) return error(q.path, "Monto invalido");
            JsonObject m = moveBox(q.get("caja_id", "caja"), q.get("moneda"), monto, q.or("Ingreso", "tipo"),
                    q.or("Ingreso de efectivo", "tipo"), q.get("notas"), null, null, q);
            return paymentReply(m, null, "Ingreso registrado");
        });
        on("caja_transferencia", q -> {
            double monto = num(q.get("monto"));
            String origen = q.get("caja_origen", "caja_id"), destino = q.get("caja_destino");
            if (monto <= 0 || destino == null || find("cajas", "id", destino) == null) return error(q.path, "Datos de transferencia invalidos");
            JsonObject m = moveBox(origen, q.get("moneda"), -monto, "Transferencia", q.or("Transferencia", "tipo"), q.get("detalle"), null, null, q);
            moveBox(destino, q.get("moneda"), monto, "Transferencia", q.or("Transferencia", "tipo"), q.get("detalle"), null, null, q);
            return paymentReply(m, null, "Transferencia registrada");
        });
        Function<Req, Object> cash = q -> {
            double monto = num(q.get("monto"));
            if (monto <= 0) return error(q.path, "Monto invalido");
            JsonObject p = pedido(q);
            if (q.path.startsWith("pedido_") && p == null) return error(q.path, "Pedido inexistente");
            String cuit = p != null ? s(p, "cuit") : q.get("cliente", "cuit");
            JsonObject pago = newPago(q, p, cuit, "Efectivo");
            JsonObject m = moveBox(q.get("caja_id", "caja"), q.get("moneda"), monto, "Pago",
                    "Pago en efectivo" + (p == null ? "" : " pedido " + s(p, "id")), q.get("notas"),
                    p == null ? null : s(p, "id"), cuit, q);
            if (p != null) recalc(p);
            JsonObject r = paymentReply(m, null, "Pago registrado");
            r.addProperty("pago_finalizado", p != null && flag(p, "pagado") ? "1" : "0");
            r.addProperty("pago_descripcion", "Pago " + s(pago, "id") + " registrado");
            return r;
        };
        on("pago_efectivo", cash);
        on("pedido_pago_efectivo", cash);
        Function<Req, Object> cheque = q -> {
            double monto = num(q.get("monto"));
            if (monto <= 0 || q.get("serie") == null || q.get("banco") == null) return error(q.path, "Datos del cheque incompletos");
            if (find("cheques", "serie", q.get("serie")) != null
                    && s(find("cheques", "serie", q.get("serie")), "banco").equals(q.get("banco"))) {
                return error(q.path, "El cheque ya existe");
            }
            JsonObject p = pedido(q);
            if (q.path.startsWith("pedido_") && p == null) return error(q.path, "Pedido inexistente");
            String cuitCliente = p != null ? s(p, "cuit") : q.get("cliente");
            JsonObject cl = find("clientes", "cuit", cuitCliente);
            JsonObject c = new JsonObject();
            c.addProperty("id", nextId("cheques", "id"));
            copyParams(q, c, "banco", "sucursal", "serie", "monto", "cuit", "fecha_emision");
            c.addProperty("fecha_cobro", q.or(today(), "fecha_pago", "fecha"));
            c.addProperty("estado", "En Cartera");
            c.addProperty("cliente", cuitCliente == null ? "" : cuitCliente);
            c.addProperty("cliente_nombre", cl == null ? "" : s(cl, "razon_social"));
            c.addProperty("poseedor", "Deposito BA");
            c.addProperty("descripcion_uso", "");
            c.addProperty("pedido_id", p == null ? "" : s(p, "id"));
            c.addProperty("vendedor_nombre", cl == null ? "" : s(cl, "vendedor_nombre"));
            c.addProperty("fecha_alta", now());
            c.addProperty("usuario", userName(q));
            c.addProperty("operacion", "");
            c.addProperty("imagen", "");
            c.addProperty("cargado", 1);
            add("cheques", c);
            JsonObject pago = newPago(q, p, cuitCliente, "Cheque");
            pago.addProperty("cheque_id", s(c, "id"));
            JsonObject caja = find("cajas", "id", q.or("1", "caja_id"));
            if (caja != null) caja.addProperty("cheques", String.valueOf((int) d(caja, "cheques") + 1));
            if (p != null) recalc(p);
            JsonObject r = paymentReply(null, c, "Cheque registrado");
            r.addProperty("pago_finalizado", p != null && flag(p, "pagado") ? "1" : "0");
            return r;
        };
        on("pago_cheque", cheque);
        on("pedido_pago_cheque", cheque);

        // ---- cheques
        on("cheques", q -> {
            // One cuit narrows to a client's cheques or to an issuer's (the app sends both as cuit).
            List<JsonObject> l = where("cheques", c -> (eq(c, "cliente", q.get("cuit", "cliente")) || eq(c, "cuit", q.get("cuit")))
                    && eq(c, "banco", q.get("banco")) && like(c, q.get("serie"), "serie")
                    && eq(c, "estado", q.get("estado")) && like(c, q.get("tenedor", "poseedor"), "poseedor")
                    && like(c, q.get("librador"), "cuit", "cliente_nombre")
                    && like(c, q.get("codigo_operacion", "operacion"), "operacion")
                    && range(s(c, "fecha_cobro"), q.get("fecha_cobro_desde", "fecha_desde"), q.get("fecha_cobro_hasta", "fecha_hasta"))
                    && amount(d(c, "monto"), q.get("monto_desde"), q.get("monto_hasta"))
                    && like(c, q.get("busqueda", "search"), "serie", "cliente_nombre", "banco"));
            l.sort(Comparator.comparing(c -> s(c, "fecha_cobro")));
            return page(reply(), "cheques", l, q, true);
        });
        on("cheques_nuevos", q -> ok("cheques_nuevos", out(where("cheques", c -> d(c, "cargado") == 0))));
        on("cheques_rechazados", q -> {
            String vend = q.get("vendedor");
            return ok("cheques_rechazados", out(where("cheques", c -> s(c, "estado").equalsIgnoreCase("Rechazado")
                    && (vend == null || vend.equalsIgnoreCase("todos") || s(c, "vendedor_nombre").equalsIgnoreCase(vend)
                    // the app sends a seller's user (the client's seller) or a place ("Deposito" holds as "Deposito BA")
                    || s(find("clientes", "cuit", s(c, "cliente")), "vendedor").equalsIgnoreCase(vend)
                    || s(c, "poseedor").toLowerCase(Locale.ROOT).startsWith(vend.toLowerCase(Locale.ROOT)))
                    && like(c, q.get("busqueda", "search"), "serie", "cliente_nombre", "banco", "cliente"))));
        });
        on("cheque", q -> {
            JsonObject c = find("cheques", "id", q.get("cheque_id", "id"));
            if (c == null && q.get("serie") != null) {
                for (JsonObject x : where("cheques", o -> s(o, "serie").equals(q.get("serie"))
                        && eq(o, "banco", q.get("banco")))) c = x;
            }
            JsonObject r = reply();
            if (c == null) return r;
            String id = s(c, "id");
            r.add("cheque", clean(c));
            if (s(c, "estado").equalsIgnoreCase("Rechazado")) {
                JsonObject rech = new JsonObject();
                rech.addProperty("dorso", s(c, "_dorso"));
                rech.addProperty("banco", s(c, "_banco"));
                r.add("cheque_rechazado", rech);
            }
            r.add("cheque_notas", out(where("notas", o -> s(o, "_tabla").equals("cheque") && s(o, "tabla_id").equals(id))));
            return r;
        });
        on("cheque_nota_agregar", q -> {
            JsonObject c = find("cheques", "id", q.get("cheque_id", "id"));
            if (c == null) return error(q.path, "Cheque inexistente");
            nota(q, "cheque", s(c, "id"));
            JsonObject r = ok("nota_agregada", "1");
            r.add("cheque_notas", out(where("notas", o -> s(o, "_tabla").equals("cheque") && s(o, "tabla_id").equals(s(c, "id")))));
            return r;
        });
        on("cheque_modificar", q -> {
            JsonObject c = find("cheques", "id", q.get("cheque_id", "id"));
            if (c == null) return error(q.path, "Cheque inexistente");
            copyParams(q, c, "banco", "sucursal", "serie", "estado", "monto", "cuit", "fecha_emision", "fecha_cobro",
                    "poseedor", "descripcion_uso", "operacion", "rech_gastos", "rech_intereses");
            if (q.get("cliente") != null) c.addProperty("cliente", q.get("cliente"));
            c.addProperty("cargado", 1);
            JsonObject r = ok("cheque_modificado", 1);
            r.add("cheque", clean(c));
            r.addProperty("request_detalle", "Cheque modificado");
            return r;
        });
        on("cheque_rechazado_pdf", q -> {
            JsonObject c = find("cheques", "id", q.get("cheque_id", "id"));
            if (c == null) return pdf("Cheque inexistente", List.of());
            return pdf("Cheque rechazado " + s(c, "serie"), List.of("Banco: " + s(c, "banco"), "Librador: " + s(c, "cliente_nombre"),
                    "Monto: " + s(c, "monto"), "Gastos: " + s(c, "rech_gastos") + "  Intereses: " + s(c, "rech_intereses")));
        });
        on("cheque_imagen", q -> {
            JsonObject c = find("cheques", "id", q.get("cheque_id", "id"));
            if (c == null) return error(q.path, "Cheque inexistente");
            String path = storeUpload(q, "imagen", "cheques", "jpg");
            if (path != null) c.addProperty("imagen", path);
            return ok("cheque", c);
        });
        on("cheque_rapido", q -> {
            String cliente = q.get("cliente");
            JsonObject cl = find("clientes", "cuit", cliente);
            if (cl == null) return error(q.path, "Cliente inexistente");
            JsonObject c = new JsonObject();
            c.addProperty("id", nextId("cheques", "id"));
            c.addProperty("banco", q.or("", "banco"));
            c.addProperty("serie", q.or("", "serie"));
            c.addProperty("cuit", q.or("", "cuit"));
            c.addProperty("monto", "0.00");
            c.addProperty("estado", "Nuevo");
            c.addProperty("cliente", cliente);
            c.addProperty("cliente_nombre", s(cl, "razon_social"));
            c.addProperty("vendedor_nombre", s(cl, "vendedor_nombre"));
            c.addProperty("fecha_alta", now());
            c.addProperty("usuario", userName(q));
            String path = storeUpload(q, "imagen", "cheques", "jpg");
            c.addProperty("imagen", path == null ? "" : path);
            c.addProperty("cargado", 0);
            add("cheques", c);
            return ok("cheque", c);
        });
        on("bancos", q -> {
            JsonObject r = ok("bancos", seed.has("bancos") ? seed.get("bancos") : new JsonArray());
            r.add("bancos_bcra", out(all("bancos_bcra")));
            return r;
        });
        on("sucursales", q -> {
            JsonObject map = seed.has("sucursales") ? seed.getAsJsonObject("sucursales") : new JsonObject();
            String banco = q.get("banco");
            return ok("sucursales", banco != null && map.has(banco) ? map.get(banco) : new JsonArray());
        });
        on("dolar", q -> ok("cotizacion_dolar", s(settings, "dolar")));

        // ---- receipts
        on("recibos", q -> {
            // numero comes zero-padded to 8 digits; a cuit already names the client, so the name is then not matched
            List<JsonObject> l = where("recibos", r -> eq(r, "cliente_cuit", q.get("cuit", "cliente"))
                    && (q.get("numero") == null || d(r, "numero") == num(q.get("numero"))) && eq(r, "pedido_id", q.get("pedido_id"))
                    && (q.get("dolares") == null || num(q.get("dolares")) == 0 || d(r, "dolares") == num(q.get("dolares")))
                    && (eq(r, "vendedor", q.get("vendedor")) || eq(r, "vendedor_nombre", q.get("vendedor")))
                    && range(s(r, "fecha"), q.get("fecha_desde"), q.get("fecha_hasta"))
                    && amount(d(r, "total"), q.get("monto_desde"), q.get("monto_hasta"))
                    && (q.get("cuit") != null || like(r, q.get("busqueda", "search", "cliente_nombre"), "cliente_nombre", "numero", "cliente_cuit")));
            l.sort(Comparator.comparingDouble((JsonObject r) -> d(r, "id")).reversed());
            return page(reply(), "recibos", l, q, false);
        });
        on("recibo", q -> {
            JsonObject r = recibo(q);
            return r == null ? error(q.path, "Recibo inexistente") : ok("recibo", r);
        });
        on("recibo_proximo", q -> ok("numero", String.valueOf(nextId("recibos", "numero"))));
        on("recibo_nuevo", q -> {
            String cuit = q.get("cliente_cuit", "cuit", "cliente");
            JsonObject cl = find("clientes", "cuit", cuit);
            if (cl == null) return error(q.path, "Cliente inexistente");
            JsonObject r = new JsonObject();
            r.addProperty("id", nextId("recibos", "id"));
            r.addProperty("numero", q.or(String.valueOf(nextId("recibos", "numero")), "numero"));
            r.addProperty("anio", today().substring(0, 4));
            r.addProperty("fecha", q.or(today(), "fecha"));
            copyParams(q, r, "lugar", "comprobante", "pedido_id", "efectivo", "cheques_monto", "cheques_listado", "dolares",
                    "representante_nombre", "representante_dni");
            r.addProperty("cliente", s(cl, "nombre_corto"));
            r.addProperty("cliente_nombre", s(cl, "razon_social"));
            r.addProperty("cliente_cuit", cuit);
            r.addProperty("vendedor", s(cl, "vendedor"));
            r.addProperty("vendedor_nombre", s(cl, "vendedor_nombre"));
            r.addProperty("usuario", userName(q));
            r.addProperty("usuario_nombre", s(q.user, "nombre"));
            double total = num(q.or("0", "total"));
            if (total == 0) total = num(q.or("0", "efectivo")) + num(q.or("0", "cheques_monto"));
            r.addProperty("total", money(total));
            r.addProperty("pdf", "recibos/" + s(r, "numero") + ".pdf");
            add("recibos", r);
            JsonObject out = ok("recibo", r);
            out.addProperty("recibo_registrado", 1);
            return out;
        });
        on("recibo_modificar", q -> {
            JsonObject r = recibo(q);
            if (r == null) return error(q.path, "Recibo inexistente");
            copyParams(q, r, "fecha", "lugar", "comprobante", "efectivo", "cheques_monto", "cheques_listado", "dolares",
                    "representante_nombre", "representante_dni", "total");
            JsonObject out = ok("recibo", r);
            out.addProperty("recibo_modificado", 1);
            out.addProperty("recibo_registrado", 1);
            return out;
        });
        on("recibo_pdf", q -> {
            JsonObject r = recibo(q);
            return r == null ? pdf("Recibo inexistente", List.of()) : pdf("Recibo " + s(r, "numero"), reciboLines(r));
        });
        on("recibo_html", q -> {
            JsonObject r = recibo(q);
            return r == null ? html("Recibo inexistente", List.of()) : html("Recibo " + s(r, "numero"), reciboLines(r));
        });
        on("recibo_sendmail", q -> {
            JsonObject r = recibo(q);
            if (r == null) return ok("sendmail", "ERROR");
            return mail(q, "Recibo " + s(r, "numero"));
        });

        // ---- remitos
        on("remitos", q -> {
            List<JsonObject> l = where("remitos", r -> eq(r, "cuit", q.get("cuit", "cliente"))
                    && eq(r, "pedido", q.get("pedido_id", "pedido")) && eq(r, "usuario", q.get("usuario_remito", "vendedor"))
                    && like(r, q.get("numero", "numero_comprobante"), "numero_comprobante", "comprobante")
                    && range(s(r, "fecha"), q.get("fecha_desde"), q.get("fecha_hasta"))
                    && amount(d(r, "monto"), q.get("monto_desde"), q.get("monto_hasta"))
                    && (like(r, q.get("busqueda", "search", "cliente_nombre"), "cliente", "razon_social", "comprobante")
                    || like(find("clientes", "cuit", s(r, "cuit")), q.get("cliente_nombre"), "nombre_busquedas")));
            l.sort(Comparator.comparingDouble((JsonObject r) -> d(r, "id")).reversed());
            return page(reply(), "remitos", l, q, false);
        });
        on("remito_existe", q -> {
            JsonObject hit = null;
            for (JsonObject r : all("remitos")) {
                if (s(r, "punto_venta").equals(q.or("", "punto_venta")) && s(r, "numero_comprobante").equals(q.or("", "numero_comprobante"))
                        && eq(r, "tipo_comprobante", q.get("tipo_comprobante"))) hit = r;
            }
            JsonObject out = ok("existe", hit == null ? "0" : "1");
            if (hit != null) out.add("remito", clean(hit));
            return out;
        });
        on("remito_nuevo", q -> {
            JsonObject p = pedido(q);
            if (p == null) return error(q.path, "Pedido inexistente");
            JsonObject r = new JsonObject();
            r.addProperty("id", nextId("remitos", "id"));
            r.addProperty("remito_id", s(r, "id"));
            r.addProperty("pedido", s(p, "id"));
            r.addProperty("cuit", s(p, "cuit"));
            r.addProperty("cliente", s(p, "cuit"));
            r.addProperty("razon_social", s(p, "razon_social"));
            r.addProperty("usuario", userName(q));
            r.addProperty("fecha", q.or(today(), "fecha"));
            copyParams(q, r, "monto", "punto_venta", "tipo_comprobante", "numero_comprobante");
            r.addProperty("comprobante", s(r, "punto_venta") + "-" + s(r, "tipo_comprobante") + "-" + s(r, "numero_comprobante"));
            String pdf = storeUpload(q, "remito_pdf", "remitos", "pdf");
            r.addProperty("pdf", pdf == null ? "" : pdf);
            add("remitos", r);
            JsonObject out = ok("remito_registrado", "1");
            out.add("remito", clean(r));
            out.addProperty("remito_descripcion", "Remito registrado");
            return out;
        });
        on("remito_modificar", q -> {
            JsonObject r = find("remitos", "id", q.get("remito_id", "id"));
            if (r == null) return error(q.path, "Remito inexistente");
            copyParams(q, r, "fecha", "tipo_comprobante", "punto_venta", "numero_comprobante", "monto");
            r.addProperty("comprobante", s(r, "punto_venta") + "-" + s(r, "tipo_comprobante") + "-" + s(r, "numero_comprobante"));
            String pdf = storeUpload(q, "remito_pdf", "remitos", "pdf");
            if (pdf != null) r.addProperty("pdf", pdf);
            JsonObject out = ok("remito_modificado", "1");
            out.add("remito", clean(r));
            out.addProperty("remito_descripcion", "Remito modificado");
            return out;
        });

        // ---- purchases and expenses
        on("compras", q -> {
            List<JsonObject> l = where("compras", c -> eq(c, "empresa", q.get("empresa"))
                    && eq(c, "gasto_codigo", q.get("gasto_codigo")) && eq(c, "gasto_tipo", q.get("tipo_gasto", "gasto_tipo"))
                    && like(c, q.get("cuit"), "cuit") && eq(c, "tipo_comprobante", q.get("tipo_comprobante"))
                    && like(c, q.get("numero_comprobante"), "numero_comprobante")
                    && range(s(c, "fecha"), q.get("fecha_desde"), q.get("fecha_hasta"))
                    && amount(d(c, "total"), q.get("monto_desde"), q.get("monto_hasta"))
                    && like(c, q.get("busqueda", "search"), "nombre", "cuit", "numero_comprobante", "descripcion"));
            l.sort(Comparator.comparing((JsonObject c) -> s(c, "fecha")).reversed());
            return page(reply(), "compras", l, q, false);
        });
        on("compra_existe", q -> {
            String cuit = q.or("", "cuit");
            for (JsonObject c : all("compras")) {
                if (s(c, "cuit").replace("-", "").equals(cuit.replace("-", ""))
                        && s(c, "punto_venta").equals(q.or("", "punto_venta", "pto_venta"))
                        && s(c, "numero_comprobante").equals(q.or("", "numero_comprobante", "numero"))
                        && eq(c, "tipo_comprobante", q.get("tipo_comprobante"))) return ok("compra_existe", 1);
            }
            return ok("compra_existe", 0);
        });
        on("compra_nueva", q -> {
            if (q.get("cuit") == null || q.get("numero_comprobante") == null) return error(q.path, "Datos de la compra incompletos");
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(nextId("compras", "id")));
            c.addProperty("cajaId", q.or("", "caja_id"));
            copyParams(q, c, "empresa", "cuit", "nombre", "fecha", "punto_venta", "tipo_comprobante", "numero_comprobante",
                    "neto", "iva", "iva2", "iibb", "no_gravado", "total", "gasto_usuario", "gasto_codigo", "gasto_tipo", "descripcion");
            String pdf = storeUpload(q, "gasto_pdf", "compras", "pdf");
            if (pdf == null) pdf = storeUpload(q, "compra_pdf", "compras", "pdf");
            c.addProperty("pdf", pdf == null ? "" : pdf);
            add("compras", c);
            if (q.get("caja_id") != null && num(q.get("total")) > 0) {
                moveBox(q.get("caja_id"), "ARS", -num(q.get("total")), "Compra", "Compra " + s(c, "nombre"), s(c, "numero_comprobante"), null, null, q);
            }
            JsonObject r = ok("compra_registrada", "1");
            r.addProperty("compra_descripcion", "Compra registrada");
            r.addProperty("cuenta_cliente", s(c, "cuit"));
            r.addProperty("pdf_filename", s(c, "pdf"));
            r.add("compra", clean(c));
            return r;
        });
        on("compra_modificar", q -> {
            JsonObject c = find("compras", "id", q.get("compra_id", "id"));
            if (c == null) return error(q.path, "Compra inexistente");
            copyParams(q, c, "empresa", "cuit", "nombre", "fecha", "punto_venta", "tipo_comprobante", "numero_comprobante",
                    "neto", "iva", "iva2", "iibb", "no_gravado", "total", "gasto_usuario", "gasto_codigo", "gasto_tipo", "descripcion");
            if (q.get("caja_id") != null) c.addProperty("cajaId", q.get("caja_id"));
            String pdf = storeUpload(q, "compra_pdf", "compras", "pdf");
            if (pdf != null) c.addProperty("pdf", pdf);
            JsonObject r = ok("compra_modificada", "1");
            r.addProperty("compra_descripcion", "Compra modificada");
            r.addProperty("cuenta_cliente", s(c, "cuit"));
            r.addProperty("pdf_filename", s(c, "pdf"));
            r.add("compra", clean(c));
            return r;
        });
        on("gastos", q -> {
            List<JsonObject> l = where("gastos", g -> eq(g, "empresa", q.get("empresa"))
                    && eq(g, "gasto_codigo", q.get("gasto_codigo")) && eq(g, "gasto_tipo", q.get("tipo_gasto", "gasto_tipo"))
                    && range(s(g, "fecha"), q.get("fecha_desde"), q.get("fecha_hasta"))
                    && amount(d(g, "monto"), q.get("monto_desde"), q.get("monto_hasta"))
                    && like(g, q.get("busqueda", "search"), "nombre", "descripcion"));
            l.sort(Comparator.comparing((JsonObject g) -> s(g, "fecha")).reversed());
            return page(reply(), "gastos", l, q, false);
        });
        on("gasto_nuevo", q -> {
            if (num(q.get("monto")) <= 0) return error(q.path, "Monto invalido");
            JsonObject g = new JsonObject();
            g.addProperty("id", String.valueOf(nextId("gastos", "id")));
            copyParams(q, g, "empresa", "nombre", "fecha", "monto", "descripcion", "gasto_usuario", "gasto_codigo", "gasto_tipo");
            g.addProperty("usuario", userName(q));
            String pdf = storeUpload(q, "gasto_pdf", "gastos", "pdf");
            g.addProperty("pdf", pdf == null ? "" : pdf);
            add("gastos", g);
            if (q.get("caja_id") != null) {
                moveBox(q.get("caja_id"), "ARS", -num(q.get("monto")), "Gasto", "Gasto " + s(g, "nombre"), s(g, "descripcion"), null, null, q);
            }
            JsonObject r = ok("gasto_registrado", 1);
            r.add("gasto", clean(g));
            return r;
        });
        on("gasto_modificar", q -> {
            JsonObject g = find("gastos", "id", q.get("gasto_id", "id"));
            if (g == null) return error(q.path, "Gasto inexistente");
            copyParams(q, g, "empresa", "nombre", "fecha", "monto", "descripcion", "gasto_usuario", "gasto_codigo", "gasto_tipo");
            String pdf = storeUpload(q, "gasto_pdf", "gastos", "pdf");
            if (pdf != null) g.addProperty("pdf", pdf);
            JsonObject r = ok("gasto_modificado", 1);
            r.addProperty("gasto_descripcion", "Gasto modificado");
            r.addProperty("pdf_filename", s(g, "pdf"));
            r.add("gasto", clean(g));
            return r;
        });
    }

    /** Reply of the order-note endpoints: the done flag the app reads (nota_agregada, ...), the order and its notes. */
    private JsonObject pedidoNotasReply(JsonObject p, String done) {
        String id = s(p, "id");
        JsonObject r = ok("pedido_modificado", "1");
        r.addProperty(done, "1");
        r.add("pedido", clean(p));
        r.add("notas", out(where("notas", o -> s(o, "_tabla").equals("pedido") && s(o, "tabla_id").equals(id))));
        return r;
    }

    private JsonObject mail(Req q, String what) {
        String emails = q.get("emails", "email", "tipo_doc");
        if (emails == null) {
            JsonObject r = ok("sendmail", "ERROR");
            r.addProperty("mensaje", "Sin destinatarios");
            return r;
        }
        JsonObject m = new JsonObject();
        m.addProperty("documento", what);
        m.addProperty("emails", emails);
        m.addProperty("fecha", now());
        add("emails_enviados", m);
        JsonObject r = ok("sendmail", "OK");
        r.addProperty("mensaje", what + " enviado a " + emails);
        return r;
    }

    private JsonObject newPago(Req q, JsonObject p, String cuit, String tipo) {
        JsonObject cl = find("clientes", "cuit", cuit);
        JsonObject pago = new JsonObject();
        pago.addProperty("id", String.valueOf(nextId("pagos", "id")));
        pago.addProperty("comprobante", "");
        pago.addProperty("tipo_pago", tipo); // the form's "tipo" is the entry (Pago, PagoCheque), not the payment type
        pago.addProperty("fecha_pago", q.or(today(), "fecha_pago", "fecha"));
        pago.addProperty("fecha_emision", q.or("", "fecha_emision"));
        pago.addProperty("pedido_id", p == null ? "" : s(p, "id"));
        pago.addProperty("cliente_nombre", cl == null ? "" : s(cl, "razon_social"));
        pago.addProperty("cliente_cuit", cuit == null ? "" : cuit);
        pago.addProperty("vendedor", cl == null ? "" : s(cl, "vendedor_nombre"));
        pago.addProperty("detalle", tipo);
        pago.addProperty("descripcion", q.or("", "notas"));
        pago.addProperty("descipcion_completa", tipo + " " + q.or("", "moneda") + " " + q.or("", "monto"));
        pago.addProperty("pago_verificado", "0");
        pago.addProperty("moneda", q.or("ARS", "moneda"));
        pago.addProperty("monto", money(num(q.get("monto"))));
        String usd = q.get("monto_usd");
        double dolar = decimal(q.or(s(settings, "dolar"), "cotizacion_dolar"));
        pago.addProperty("monto_usd", usd != null ? money(decimal(usd)) : money(pago.get("moneda").getAsString().toUpperCase().contains("USD")
                ? num(q.get("monto")) : num(q.get("monto")) / (dolar > 0 ? dolar : 1)));
        pago.addProperty("cotizacion_dolar", money(dolar));
        pago.addProperty("caja", q.or("1", "caja_id", "caja"));
        copyParams(q, pago, "banco", "sucursal", "serie", "cuit");
        add("pagos", pago);
        return pago;
    }

    private JsonObject paymentReply(JsonObject movimiento, JsonObject cheque, String descripcion) {
        JsonObject r = reply();
        r.addProperty("pago_registrado", "1");
        r.addProperty("pago_descripcion", descripcion);
        r.addProperty("pago_finalizado", "0");
        if (movimiento != null) r.add("caja_movimiento", clean(movimiento));
        if (cheque != null) r.add("cheque", clean(cheque));
        return r;
    }

    /** Quantities to deliver: a JSON list (productos/pedido_productos) or codigo_unico[i]/entregar[i] pairs. */
    private static Map<String, Double> deliveryQuantities(Req q) {
        Map<String, Double> m = new HashMap<>();
        String json = q.get("productos", "pedido_productos", "entregar_productos", "items");
        if (json != null && json.startsWith("[")) {
            try {
                for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    String cod = o.has("codigoUnico") ? s(o, "codigoUnico") : s(o, "codigo_unico");
                    m.put(cod, num(s(o, "entregar")));
                }
            } catch (RuntimeException ignored) {
                // not a list: deliver everything
            }
        }
        for (Map.Entry<String, String> e : q.p.entrySet()) {
            String k = e.getKey();
            if (k.startsWith("codigo_unico[") || k.startsWith("codigoUnico[")) {
                String idx = k.substring(k.indexOf('['));
                String give = q.p.get("entregar" + idx);
                if (give != null) m.put(e.getValue(), num(give));
            } else if (k.startsWith("entregar[") && !k.equals("entregar[]")) {
                String cod = k.substring(9, k.length() - 1);
                if (!cod.matches("\\d+")) m.put(cod, num(e.getValue()));
            }
        }
        return m;
    }
}
