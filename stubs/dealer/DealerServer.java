// Stand-in for the dealer's PHP server, which can't be had here. It answers every endpoint the app
// calls (shared/protocol.md) from stubs/seed.txt and from what the app sends, kept in memory: a
// ledger of orders and payments from which stock, debts and all report answers are computed.
// Run: java stubs/dealer/DealerServer.java [seed file] [port]   (defaults: stubs/seed.txt, 80)
package dealer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class DealerServer {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    static final DateTimeFormatter PAID = DateTimeFormatter.ofPattern("HH:mm:ss dd.MM.yyyy");

    public String version;
    final Path apk;
    public final Map<String, String[]> users = new LinkedHashMap<>();
    final Map<String, String> regions = new LinkedHashMap<>();
    final Map<String, String[]> shops = new LinkedHashMap<>();
    final Map<String, String> menus = new LinkedHashMap<>();
    final Map<String, String[]> goods = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Payment> payments = new ArrayList<>();
    final List<String[]> requests = new ArrayList<>();
    final Map<String, Integer> orderNumbers = new HashMap<>();
    HttpServer server;

    public static class Order {
        public String user, shop, key;
        public LocalDate day;
        public List<String[]> lines = new ArrayList<>();

        public BigDecimal sum() {
            BigDecimal sum = BigDecimal.ZERO;
            for (String[] line : lines) sum = sum.add(new BigDecimal(line[1]).multiply(new BigDecimal(line[2])));
            return sum;
        }
    }

    public static class Payment {
        public String user, shop, region, note;
        public BigDecimal sum;
        public LocalDate day;
    }

    public DealerServer(Path seed) throws IOException {
        String apkName = "";
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "version": version = f[1]; break;
                case "apk": apkName = f[1]; break;
                case "user": users.put(f[1], f); break;
                case "region": regions.put(f[1], f[2]); break;
                case "shop": shops.put(f[1], f); break;
                case "menu": menus.put(f[1], f[2]); break;
                case "good": goods.put(f[1], f); break;
                default: throw new IOException("unknown seed record: " + line);
            }
        }
        apk = seed.resolveSibling(apkName);
    }

    public DealerServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/andijon_blis/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DealerServer dealer = new DealerServer(Path.of(args.length > 0 ? args[0] : "stubs/seed.txt"));
        dealer.start(args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("dealer stand-in listening on 127.0.0.1:" + dealer.server.getAddress().getPort());
    }

    void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/andijon_blis/".length());
        boolean posted = exchange.getRequestMethod().equals("POST");
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        if (posted) parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        byte[] body;
        int status = 200;
        synchronized (this) {
            if (name.equals(apk.getFileName().toString())) {
                body = Files.readAllBytes(apk);
            } else {
                String answer = name.endsWith(".php") ? answer(name.substring(0, name.length() - 4), p, posted) : null;
                if (answer == null) {
                    status = 404;
                    answer = "not found";
                }
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void parse(String query, Map<String, String> into) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    String answer(String endpoint, Map<String, String> p, boolean posted) {
        switch (endpoint) {
            case "get_version":
                return version;
            case "g_reg":
                for (String[] u : users.values()) {
                    if (u[2].equals(p.get("tel")) && u[3].equals(p.get("parol"))) {
                        return String.join("^", u[1], u[4], u[2], u[3], u[5], u[7], u[8], u[9], u[10], u[11], u[12], u[13], u[14]);
                    }
                }
                return "no";
            case "gt_usr": {
                String[] u = users.get(p.getOrDefault("id", ""));
                if (u == null) return "no";
                return String.join("^", u[1], u[4], u[2], u[3], u[5], u[6], u[8], u[9], u[10], u[11], u[12], u[13], u[14]);
            }
            case "gt_rgn": {
                List<String> rows = new ArrayList<>();
                regions.forEach((id, nomi) -> rows.add((rows.size() + 1) + "^" + id + "^" + nomi));
                return String.join("~", rows);
            }
            case "gt_dkn": {
                String[] u = users.get(p.getOrDefault("user", ""));
                if (u == null) return "no";
                List<String> rows = new ArrayList<>();
                for (String id : u[9].split(":")) {
                    String[] s = shops.get(id);
                    if (s != null) rows.add((rows.size() + 1) + "^" + s[2] + "^" + id + "^" + s[3] + "^" + num(debt(id, null)) + "^" + now());
                }
                return String.join("~", rows);
            }
            case "gt_mnu": {
                List<String> rows = new ArrayList<>();
                menus.forEach((id, nomi) -> rows.add((rows.size() + 1) + "^" + id + "^" + nomi + "^"
                        + goods.values().stream().filter(g -> g[2].equals(id)).count()));
                return String.join("~", rows);
            }
            case "gt_tvr": {
                List<String> rows = new ArrayList<>();
                for (String[] g : goods.values()) {
                    rows.add(String.join("^", String.valueOf(rows.size() + 1), g[2], g[1], g[3], g[4], g[5], num(stock(g[1])), g[7],
                            now(), g[8], g[9]));
                }
                return String.join("~", rows);
            }
            case "gt_z_raqam": {
                String user = p.getOrDefault("us_id", "");
                if (!users.containsKey(user)) return "no";
                return String.valueOf(orderNumbers.merge(user, 1, Integer::sum));
            }
            case "in_tlv":
                return payment(p);
            case "in_zakaz":
                return order(p.getOrDefault("us_id", p.getOrDefault("agent_id", "")), p.getOrDefault("malumot", ""));
            case "in_svl":
                if (!users.containsKey(p.getOrDefault("user_id", ""))) return "no";
                requests.add(new String[]{p.get("user_id"), p.getOrDefault("sorov_turi", ""), p.getOrDefault("sorov_izox", ""),
                        String.valueOf(posted)});
                return String.valueOf(requests.size());
            case "gt_jvb":
                try {
                    String[] r = requests.get(Integer.parseInt(p.getOrDefault("sorov_id", "")) - 1);
                    return report(r[0], r[1], r[2], Boolean.parseBoolean(r[3]));
                } catch (RuntimeException e) {
                    return "no";
                }
            default:
                return null;
        }
    }

    String payment(Map<String, String> p) {
        try {
            Payment pay = new Payment();
            pay.user = p.get("us_id");
            pay.shop = p.get("dok_id");
            pay.region = p.getOrDefault("reg_id", "");
            pay.note = p.getOrDefault("izox", "");
            pay.sum = new BigDecimal(p.get("summa").replace(" ", "").replace(",", "."));
            pay.day = LocalDateTime.parse(p.get("vaqti"), PAID).toLocalDate();
            if (!users.containsKey(pay.user) || !shops.containsKey(pay.shop)) return "no";
            payments.add(pay);
            return "ok";
        } catch (RuntimeException e) {
            return "no";
        }
    }

    // malumot: <N>_<L>^<user_id>^<dok_id>^<paytype>~<tovar_id>^<soni>^<narxi>@...
    String order(String user, String malumot) {
        try {
            String[] parts = malumot.split("~");
            String[] head = parts[0].split("\\^");
            Order order = new Order();
            order.user = user;
            order.key = head[0];
            order.shop = head[2];
            order.day = LocalDate.now();
            for (String line : parts[1].split("@")) {
                if (line.isEmpty()) continue;
                String[] f = line.split("\\^");
                if (!goods.containsKey(f[0])) return "no";
                new BigDecimal(f[1]).multiply(new BigDecimal(f[2])); // a quantity or price that is no number refuses the order
                order.lines.add(f);
            }
            if (!users.containsKey(user) || !shops.containsKey(order.shop) || order.lines.isEmpty()) return "no";
            orders.add(order);
            return "ok";
        } catch (RuntimeException e) {
            return "no";
        }
    }

    BigDecimal stock(String good) {
        BigDecimal stock = new BigDecimal(goods.get(good)[6]);
        for (Order o : orders) {
            for (String[] line : o.lines) if (line[0].equals(good)) stock = stock.subtract(new BigDecimal(line[1]));
        }
        return stock;
    }

    // The shop's debt over the days that pass the filter (all days when it is null), opening debt included.
    BigDecimal debt(String shop, Predicate<LocalDate> days) {
        BigDecimal debt = new BigDecimal(shops.get(shop)[4]);
        for (Order o : orders) if (o.shop.equals(shop) && (days == null || days.test(o.day))) debt = debt.add(o.sum());
        for (Payment pay : payments) if (pay.shop.equals(shop) && (days == null || days.test(pay.day))) debt = debt.subtract(pay.sum);
        return debt;
    }

    String report(String user, String type, String izox, boolean posted) {
        String[] args = izox.split("#");
        switch (type) {
            case "1":
                return goods.containsKey(izox) ? num(stock(izox)) + "~" + now() : "error";
            case "2":
                return shops.containsKey(izox) ? num(debt(izox, null)) + "~" + now() : "error";
            case "3": {
                LocalDate today = LocalDate.now();
                return num(paid(user, today)) + "~" + num(ordered(user, today, null)) + "~" + now();
            }
            case "4": {
                LocalDate day = LocalDate.parse(izox, DAY);
                List<String> rows = new ArrayList<>();
                menus.forEach((id, nomi) -> {
                    BigDecimal sum = ordered(user, day, id);
                    if (sum.signum() != 0) rows.add(id + "^" + nomi + "^" + num(sum));
                });
                return rows.isEmpty() ? "0" : String.join("~", rows);
            }
            case "5": {
                LocalDate day = LocalDate.parse(izox, DAY);
                List<String> rows = new ArrayList<>();
                for (Order o : orders) {
                    if (o.user.equals(user) && o.day.equals(day)) rows.add(o.key + "^" + shops.get(o.shop)[3] + "^" + num(o.sum()) + "^1");
                }
                for (Payment pay : payments) {
                    if (pay.user.equals(user) && pay.day.equals(day)) rows.add(pay.shop + "^" + shops.get(pay.shop)[3] + "^" + num(pay.sum) + "^2");
                }
                return rows.isEmpty() ? "0" : String.join("~", rows);
            }
            case "8":
                return act(LocalDate.parse(args[0], DAY), LocalDate.parse(args[1], DAY), args[2], posted);
            case "9":
                return debtors(LocalDate.parse(args[0], DAY), LocalDate.parse(args[1], DAY), args[2]);
            default:
                return "error";
        }
    }

    BigDecimal paid(String user, LocalDate day) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Payment pay : payments) if (pay.user.equals(user) && pay.day.equals(day)) sum = sum.add(pay.sum);
        return sum;
    }

    // The user's order sums of that day, of one menu's goods when menu is not null.
    BigDecimal ordered(String user, LocalDate day, String menu) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : orders) {
            if (!o.user.equals(user) || !o.day.equals(day)) continue;
            for (String[] line : o.lines) {
                if (menu == null || goods.get(line[0])[2].equals(menu)) {
                    sum = sum.add(new BigDecimal(line[1]).multiply(new BigDecimal(line[2])));
                }
            }
        }
        return sum;
    }

    // The reconciliation act: opening balance at d1, each order (debit) and payment (credit) of d1..d2, closing balance.
    String act(LocalDate d1, LocalDate d2, String shop, boolean html) {
        if (!shops.containsKey(shop)) return "error";
        BigDecimal opening = debt(shop, day -> day.isBefore(d1));
        BigDecimal debit = BigDecimal.ZERO, credit = BigDecimal.ZERO;
        List<String[]> rows = new ArrayList<>();
        for (Order o : orders) {
            if (o.shop.equals(shop) && !o.day.isBefore(d1) && !o.day.isAfter(d2)) {
                debit = debit.add(o.sum());
                rows.add(new String[]{"Буюртма " + o.key + " " + o.day.format(DAY), num(o.sum()), "0"});
            }
        }
        for (Payment pay : payments) {
            if (pay.shop.equals(shop) && !pay.day.isBefore(d1) && !pay.day.isAfter(d2)) {
                credit = credit.add(pay.sum);
                rows.add(new String[]{"Тўлов " + pay.day.format(DAY), "0", num(pay.sum)});
            }
        }
        BigDecimal closing = opening.add(debit).subtract(credit);
        String[] parts = {side(opening), num(debit) + "|" + num(credit), side(closing)};
        if (html) {
            StringBuilder page = new StringBuilder("<html><body><h3>Акт сверка: " + shops.get(shop)[3] + " (" + d1.format(DAY) + " - "
                    + d2.format(DAY) + ")</h3><table border=`1`><tr><th>Номи</th><th>Дебет</th><th>Кредит</th></tr>");
            page.append(html("Бошланғич қолдиқ", parts[0]));
            for (String[] r : rows) page.append(html(r[0], r[1] + "|" + r[2]));
            page.append(html("Оборот", parts[1])).append(html("Охирги қолдиқ", parts[2]));
            return page.append("</table></body></html>").toString();
        }
        List<String> lines = new ArrayList<>();
        for (String[] r : rows) lines.add(String.join("|", r));
        return String.join("~", parts) + (lines.isEmpty() ? "" : "~" + String.join("^", lines));
    }

    static String html(String name, String debitCredit) {
        String[] dc = debitCredit.split("\\|");
        return "<tr><td>" + name + "</td><td>" + dc[0] + "</td><td>" + dc[1] + "</td></tr>";
    }

    // A balance as debit|credit: a debt is a debit, an overpayment a credit.
    static String side(BigDecimal balance) {
        return balance.signum() >= 0 ? num(balance) + "|0" : "0|" + num(balance.negate());
    }

    // Debtors of a region: kontr_nomi|bosh_qoldiq|q_sotuv_sum|svodit|c_q_vozvrat|v_q_vozvrat|brak|oplata_sum|oxr_qoldiq
    String debtors(LocalDate d1, LocalDate d2, String region) {
        List<String> rows = new ArrayList<>();
        BigDecimal[] total = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (String[] s : shops.values()) {
            if (!s[2].equals(region)) continue;
            BigDecimal[] r = {debt(s[1], day -> day.isBefore(d1)), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            for (Order o : orders) if (o.shop.equals(s[1]) && !o.day.isBefore(d1) && !o.day.isAfter(d2)) r[1] = r[1].add(o.sum());
            for (Payment pay : payments) if (pay.shop.equals(s[1]) && !pay.day.isBefore(d1) && !pay.day.isAfter(d2)) r[2] = r[2].add(pay.sum);
            r[3] = r[0].add(r[1]).subtract(r[2]);
            for (int i = 0; i < 4; i++) total[i] = total[i].add(r[i]);
            rows.add(debtorRow(s[3], r));
        }
        return String.join("^", rows) + "~" + debtorRow("Жами", total);
    }

    static String debtorRow(String name, BigDecimal[] r) {
        return String.join("|", name, num(r[0]), num(r[1]), "0", "0", "0", "0", num(r[2]), num(r[3]));
    }

    static String num(BigDecimal n) {
        return n.signum() == 0 ? "0" : n.stripTrailingZeros().toPlainString();
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }
}
