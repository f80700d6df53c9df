// Stand-in for the app's servers (portal, services, campus-portal, uspdigital) and sign-in, used by
// the tests and by the README's start command. This part holds the data of stubs/standin-data.json
// in memory and does the work of the passport calls; StandInServer serves it over HTTPS.
package standin;

import java.text.Collator;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The passport's data and rules, for the one user of the data file. Not thread-safe: the server
 * calls it under its own lock. A call that needs the user gets {@code signedIn}, the server's
 * verdict on the request's token.
 *
 * Statement totals, from the user's movements (points as integers):
 *   accumulated (totptoacu)    = CH - CC        (check-ins minus cancelled check-ins)
 *   redeemed    (totptorgt)    = RV + RE        (open reservations and delivered prizes)
 *   expired     (totptoedo)    = EX - EC        (expired points minus cancelled expiries)
 *   available   (totptodiprgt) = accumulated - redeemed - expired
 * RC (prize cancelled) and VC (reservation cancelled) count nowhere: their points came back.
 * Cancelling a reservation turns its RV into a VC with today as dtacanrespmo.
 * An event counts as checked in once it has a CH movement, even a cancelled one (no second try).
 * Achievement rules: CH = check-ins (CH count - CC count), RV = prizes taken (RV count + RE
 * count), pontos = accumulated points; achieved when the value reaches "minimo".
 */
final class Passport {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final String UNKNOWN_USER = "Usuário não identificado.";

    /** The keys EventParser reads, all sent as strings. */
    private static final List<String> EVENT_KEYS = Arrays.asList("codeveceu", "titeve", "dtainieve",
            "dtafimeve", "horinieve", "horfimeve", "cpllgrend", "epflgrend", "numlgrend", "codendptlend",
            "cidloc", "sglest", "staevepag", "dscvlrunteve", "dtainiinseve", "dtafiminseve", "numtelrefeve",
            "emarefeve", "dscatvpvs", "ptopsscul", "numseqfvt", "coditmgrpeve", "ltdeve", "lgdeve", "urleve",
            "horatd", "nomorgpsscul", "posgrad");
    private static final List<String> PRIZE_KEYS = Arrays.asList("codpmopsscul", "nompmopsscul",
            "dscpmopsscul", "istrgtpmo", "ptorgtpmo", "staetgcrr", "nomclg", "nomittexrpmo", "stapmoacc");
    private static final List<String> ADDRESS_KEYS = Arrays.asList("codendptlend", "epflgrend", "numlgrend",
            "cpllgrend", "nombroend", "sglest", "cidloc", "codloc");
    private static final Map<String, String> TYPE_NAMES = Map.of("CH", "Check-in", "EX", "Pontos expirados",
            "RV", "Reserva", "EC", "Expiração cancelada", "RC", "Prêmio cancelado", "RE", "Prêmio resgatado",
            "VC", "Reserva cancelada", "CC", "Check-in cancelado");

    private static final class Event {
        JSONObject src;
        String code, title, campus, category;
        LocalDate start, end, registrationStart, registrationEnd; // end null = permanent
        int points;
    }

    private static final class Movement {
        String type, event = "", prize = "", description;
        LocalDate date, cancelled, redeemed;
        int points, seq;
    }

    final String userName, userLogin;
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, JSONObject> prizes = new LinkedHashMap<>();
    private final JSONArray achievements, states;
    private final JSONObject ceps, cities;
    private final Set<String> favourites = new LinkedHashSet<>();
    private final List<Movement> movements = new ArrayList<>();
    private JSONObject address; // null: no saved address
    private int lastSeq;

    Passport(JSONObject root) throws JSONException {
        LocalDate today = LocalDate.now();
        JSONArray list = root.getJSONArray("eventos");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Event e = new Event();
            e.src = o;
            e.code = o.getString("codeveceu");
            e.title = o.optString("titeve");
            e.campus = o.optString("codloc");
            e.category = o.optString("coditmgrpeve");
            e.points = parseInt(o.optString("ptopsscul"));
            e.start = Objects.requireNonNullElse(day(today, o, "inicio"), today);
            e.end = day(today, o, "fim");
            e.registrationStart = day(today, o, "inscricaoInicio");
            e.registrationEnd = day(today, o, "inscricaoFim");
            events.put(e.code, e);
        }
        list = root.getJSONArray("premios");
        for (int i = 0; i < list.length(); i++) {
            prizes.put(list.getJSONObject(i).getString("codpmopsscul"), list.getJSONObject(i));
        }
        achievements = root.getJSONArray("conquistas");
        states = root.getJSONArray("estados");
        ceps = root.getJSONObject("ceps");
        cities = root.getJSONObject("cidades");

        JSONObject user = root.getJSONObject("usuario");
        userName = user.optString("nome");
        userLogin = user.optString("login");
        address = user.optJSONObject("endereco");
        list = user.getJSONArray("favoritos");
        for (int i = 0; i < list.length(); i++) {
            favourites.add(list.getString(i));
        }
        list = user.getJSONArray("movimentos");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Movement m = new Movement();
            m.type = o.getString("tipo");
            m.date = day(today, o, "dia");
            m.points = o.getInt("pontos");
            m.event = o.optString("evento");
            m.prize = o.optString("premio");
            m.cancelled = day(today, o, "cancelado");
            m.redeemed = day(today, o, "resgatado");
            m.seq = ++lastSeq;
            m.description = describe(m.type, m.event, m.prize);
            movements.add(m);
        }
    }

    /** Today plus the offset in days under key, or null when the key is absent or not a number. */
    private static LocalDate day(LocalDate today, JSONObject o, String key) {
        Object v = o.opt(key);
        return v instanceof Number ? today.plusDays(((Number) v).longValue()) : null;
    }

    private String describe(String type, String event, String prize) {
        String name = TYPE_NAMES.getOrDefault(type, type);
        if (events.containsKey(event)) {
            return name + ": " + events.get(event).title;
        }
        if (prizes.containsKey(prize)) {
            return name + ": " + prizes.get(prize).optString("nompmopsscul");
        }
        return name;
    }

    // ---- events ----

    JSONObject listEvents(Map<String, String> p, boolean signedIn) throws JSONException {
        Set<String> categories = codes(p.get("classificacao"));
        Set<String> campuses = codes(p.get("campus"));
        LocalDate from = parseDate(p.get("inicio")), to = parseDate(p.get("fim"));
        boolean onlyFavourites = "S".equals(trim(p.get("favorito")));
        List<Event> found = new ArrayList<>();
        for (Event e : events.values()) {
            boolean meets = (to == null || !e.start.isAfter(to)) && (from == null || e.end == null || !e.end.isBefore(from));
            if (meets && (categories == null || categories.contains(e.category))
                    && (campuses == null || campuses.contains(e.campus))
                    && (!onlyFavourites || signedIn && favourites.contains(e.code))) {
                found.add(e);
            }
        }
        Collator collator = Collator.getInstance(new Locale("pt", "BR"));
        Comparator<Event> byTitle = (a, b) -> collator.compare(a.title, b.title);
        String order = trim(p.get("ordenacao"));
        if ("A".equals(order)) {
            found.sort(byTitle);
        } else if ("P".equals(order)) {
            found.sort(Comparator.comparingInt((Event e) -> -e.points).thenComparing(byTitle));
        } else {
            found.sort(Comparator.comparing((Event e) -> e.start).thenComparing(byTitle));
        }
        JSONArray items = new JSONArray();
        for (Event e : found) {
            JSONObject item = new JSONObject();
            for (String key : EVENT_KEYS) {
                item.put(key, e.src.optString(key));
            }
            item.put("dtainieve", format(e.start));
            item.put("dtafimeve", format(e.end));
            item.put("dtainiinseve", format(e.registrationStart));
            item.put("dtafiminseve", format(e.registrationEnd));
            item.put("staevepag", "S".equals(e.src.optString("staevepag")) ? "S" : "N");
            item.put("posgrad", "S".equals(e.src.optString("posgrad")) ? "S" : "N");
            item.put("numseqfvt", signedIn && favourites.contains(e.code) ? "S" : "N");
            items.put(item);
        }
        return list(items);
    }

    JSONObject favourite(Map<String, String> p, boolean signedIn) throws JSONException {
        if (!signedIn) {
            return status(1, UNKNOWN_USER);
        }
        String code = trim(p.get("codeveceu"));
        if (!events.containsKey(code)) {
            return status(1, "Evento não encontrado.");
        }
        if ("S".equals(trim(p.get("favorito")))) {
            favourites.add(code);
            return status(0, "Evento incluído nos favoritos.");
        }
        favourites.remove(code);
        return status(0, "Evento removido dos favoritos.");
    }

    JSONObject checkIn(Map<String, String> p, boolean signedIn) throws JSONException {
        if (!signedIn) {
            return status(1, UNKNOWN_USER);
        }
        Event e = events.get(trim(p.get("codeveceu")));
        if (e == null) {
            return status(1, "Evento não encontrado.");
        }
        for (Movement m : movements) {
            if (m.type.equals("CH") && m.event.equals(e.code)) {
                return status(1, "Check-in já realizado para este evento.");
            }
        }
        add("CH", e.points, e.code, "");
        return status(0, "Check-in realizado com sucesso.");
    }

    // ---- prizes and statement ----

    JSONObject prizes() throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject prize : prizes.values()) {
            JSONObject item = new JSONObject();
            for (String key : PRIZE_KEYS) {
                item.put(key, prize.optString(key));
            }
            items.put(item);
        }
        return list(items);
    }

    /** {accumulated, redeemed, expired, available}; see the class comment. */
    private int[] totals() {
        int accumulated = 0, redeemed = 0, expired = 0;
        for (Movement m : movements) {
            switch (m.type) {
                case "CH": accumulated += m.points; break;
                case "CC": accumulated -= m.points; break;
                case "RV": case "RE": redeemed += m.points; break;
                case "EX": expired += m.points; break;
                case "EC": expired -= m.points; break;
                default: break;
            }
        }
        return new int[] {accumulated, redeemed, expired, accumulated - redeemed - expired};
    }

    JSONObject statement(boolean signedIn) throws JSONException {
        if (!signedIn) {
            return status(1, UNKNOWN_USER); // no "extrato": the app shows its failure text
        }
        List<Movement> sorted = new ArrayList<>(movements);
        sorted.sort(Comparator.comparing((Movement m) -> m.date).thenComparingInt(m -> m.seq).reversed());
        JSONArray rows = new JSONArray();
        for (Movement m : sorted) {
            boolean prize = !m.prize.isEmpty();
            Event e = events.get(m.event);
            JSONObject row = new JSONObject();
            row.put("dtamov", format(m.date));
            row.put("qtdptomov", String.valueOf(m.points));
            row.put("dsctipmovpss", TYPE_NAMES.getOrDefault(m.type, m.type));
            row.put("numseqrgtpto", String.valueOf(m.seq));
            row.put("dscmov", m.description);
            row.put("numseqrgtpmo", prize ? String.valueOf(m.seq) : "");
            row.put("tipmovpss", m.type);
            row.put("dtacanrespmo", format(m.cancelled));
            row.put("dtargtpmo", format(m.redeemed));
            row.put("posgrad", e != null && "S".equals(e.src.optString("posgrad")) ? "S" : "N");
            rows.put(row);
        }
        int[] t = totals();
        JSONObject reply = status(0, "");
        reply.put("totptoacu", String.valueOf(t[0]));
        reply.put("totptorgt", String.valueOf(t[1]));
        reply.put("totptoedo", String.valueOf(t[2]));
        reply.put("totptodiprgt", String.valueOf(t[3]));
        reply.put("total", String.valueOf(rows.length()));
        reply.put("extrato", rows);
        return reply;
    }

    JSONObject redeem(Map<String, String> p, boolean signedIn) throws JSONException {
        if (!signedIn) {
            return status(1, UNKNOWN_USER);
        }
        JSONObject prize = prizes.get(trim(p.get("codpmopsscul")));
        if (prize == null) {
            return status(1, "Prêmio não encontrado.");
        }
        int cost = parseInt(prize.optString("ptorgtpmo"));
        if (totals()[3] < cost) {
            return status(1, "Você não possui pontos suficientes para este prêmio.");
        }
        if (!trim(p.get("codendptlend")).isEmpty()) {
            saveAddress(p);
        }
        add("RV", cost, "", prize.getString("codpmopsscul"));
        return status(0, "Resgate realizado.");
    }

    JSONObject cancelReservation(Map<String, String> p, boolean signedIn) throws JSONException {
        if (!signedIn) {
            return status(1, UNKNOWN_USER);
        }
        String seq = trim(p.get("numseqrgtpmo"));
        for (Movement m : movements) {
            if (m.type.equals("RV") && String.valueOf(m.seq).equals(seq) && m.cancelled == null && m.redeemed == null) {
                m.type = "VC";
                m.cancelled = LocalDate.now();
                m.description = describe(m.type, m.event, m.prize);
                return status(0, "Reserva cancelada.");
            }
        }
        return status(1, "Reserva não encontrada ou já cancelada.");
    }

    private void add(String type, int points, String event, String prize) {
        Movement m = new Movement();
        m.type = type;
        m.points = points;
        m.event = event;
        m.prize = prize;
        m.date = LocalDate.now();
        m.seq = ++lastSeq;
        m.description = describe(type, event, prize);
        movements.add(m);
    }

    /** Keeps the sent fields over the saved address; state and city come from the CEP table. */
    private void saveAddress(Map<String, String> p) throws JSONException {
        JSONObject saved = new JSONObject();
        for (String key : ADDRESS_KEYS) {
            saved.put(key, address == null ? "" : address.optString(key));
        }
        JSONObject known = ceps.optJSONObject(trim(p.get("codendptlend")).replaceAll("[^0-9]", ""));
        if (known != null) {
            saved.put("sglest", known.optString("uf")).put("cidloc", known.optString("cidade"))
                    .put("codloc", String.valueOf(known.optInt("codigoCidade")));
        }
        for (String key : ADDRESS_KEYS) {
            if (p.containsKey(key)) {
                saved.put(key, trim(p.get(key)));
            }
        }
        if (p.containsKey("codlocend")) {
            saved.put("codloc", trim(p.get("codlocend")));
        }
        address = saved;
    }

    JSONObject address(boolean signedIn) throws JSONException {
        if (!signedIn) {
            return status(1, UNKNOWN_USER).put("total", 0).put("itens", new JSONArray());
        }
        if (address == null) {
            return status(2, "Nenhum endereço cadastrado.").put("total", 0).put("itens", new JSONArray());
        }
        JSONObject item = new JSONObject();
        for (String key : ADDRESS_KEYS) {
            item.put(key, address.optString(key));
        }
        return list(new JSONArray().put(item));
    }

    JSONObject achievements(boolean signedIn) throws JSONException {
        if (!signedIn) {
            return status(1, UNKNOWN_USER).put("itens", new JSONArray());
        }
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Movement m : movements) {
            count.merge(m.type, 1, Integer::sum);
        }
        int checkIns = count.getOrDefault("CH", 0) - count.getOrDefault("CC", 0);
        int taken = count.getOrDefault("RV", 0) + count.getOrDefault("RE", 0);
        int points = totals()[0];
        JSONArray items = new JSONArray();
        for (int i = 0; i < achievements.length(); i++) {
            JSONObject a = achievements.getJSONObject(i);
            JSONObject rule = a.getJSONObject("regra");
            String kind = rule.getString("tipo");
            int value = kind.equals("CH") ? checkIns : kind.equals("RV") ? taken : kind.equals("pontos") ? points : 0;
            items.put(new JSONObject()
                    .put("codcqtpsscul", a.optString("codcqtpsscul"))
                    .put("nomcqt", a.optString("nomcqt"))
                    .put("dsccqt", a.optString("dsccqt"))
                    .put("cqtalc", value >= rule.getInt("minimo") ? "S" : "N"));
        }
        return list(items);
    }

    // ---- CEP service ----

    JSONObject cep(Map<String, String> p) throws JSONException {
        String digits = trim(p.get("cep")).replaceAll("[^0-9]", "");
        JSONObject c = ceps.optJSONObject(digits);
        if (c == null) {
            return new JSONObject().put("erro", "true").put("mensagem", "CEP não encontrado.");
        }
        JSONObject place = new JSONObject()
                .put("logradouroBean", new JSONObject().put("siglaUF", c.optString("uf"))
                        .put("cepLogradouro", digits).put("nomeLogradouroAbreviado", c.optString("logradouro")))
                .put("localidadeBean", new JSONObject().put("nomeLocalidade", c.optString("cidade"))
                        .put("codigoLocalidade", c.optInt("codigoCidade")))
                .put("bairroBean", new JSONObject().put("nomeBairro", c.optString("bairro")));
        return new JSONObject().put("erro", "false").put("mensagem", "").put("endereco", place.toString());
    }

    JSONObject states() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < states.length(); i++) {
            list.put(new JSONObject().put("siglaEstado", states.getString(i)));
        }
        return new JSONObject().put("erro", "false").put("mensagem", "").put("estados", list);
    }

    JSONObject cities(Map<String, String> p) throws JSONException {
        String state = trim(p.get("estado")).toUpperCase(Locale.ROOT);
        JSONArray names = cities.optJSONArray(state);
        JSONArray list = new JSONArray();
        if (names == null) {
            return new JSONObject().put("erro", "true").put("mensagem", "Estado não encontrado.").put("cidades", list);
        }
        for (int i = 0; i < names.length(); i++) {
            list.put(new JSONObject().put("cidadeLocalidade", names.getString(i)));
        }
        return new JSONObject().put("erro", "false").put("mensagem", "").put("cidades", list);
    }

    // ---- helpers ----

    static JSONObject status(int code, String message) throws JSONException {
        return new JSONObject().put("retorno", code).put("mensagem", message);
    }

    private static JSONObject list(JSONArray items) throws JSONException {
        return status(0, "").put("itens", items).put("total", items.length());
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** Comma-separated codes, or null (no filter) when blank or when "0" is among them. */
    private static Set<String> codes(String s) {
        Set<String> set = new HashSet<>();
        for (String code : trim(s).split(",")) {
            if (!code.trim().isEmpty()) {
                set.add(code.trim());
            }
        }
        return set.isEmpty() || set.contains("0") ? null : set;
    }

    private static LocalDate parseDate(String s) {
        try {
            return LocalDate.parse(trim(s), DMY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String format(LocalDate d) {
        return d == null ? "" : DMY.format(d);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
