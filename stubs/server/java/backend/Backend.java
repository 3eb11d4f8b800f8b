// Stands in for the merchant backend the app calls under /core2/: a small in-memory HTTP server.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.*;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Runs a loopback HTTP server under /core2/ and keeps all merchant, trade, settlement, coupon and
 * record state in memory; the constructor builds an RSA key pair and a fixed table of acquiring
 * merchants, loads users and messages from an optional JSON seed, and lets other classes register
 * handlers by exact path. serve() turns the query string and a urlencoded or multipart body into a
 * Req, and the synchronized dispatch() first pays out T1 trades left pending from earlier days,
 * then runs the handler. A handler's Out is sent as raw bytes, and anything else is sent as JSON;
 * Fail becomes an error envelope carrying its message. lastSms, captcha and shiftClock let callers
 * read codes and move the clock that now() uses.
 */
public class Backend {
    public interface H { Object h(Req r) throws Exception; }

    static final class Fail extends RuntimeException {
        Fail(String m) { super(m); }
    }

    static final class Out {
        final String type; final byte[] data;
        Out(String type, byte[] data) { this.type = type; this.data = data; }
    }

    public static class Req {
        String method, path, base;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

        String any(String... ks) { for (String k : ks) if (!s(k).isEmpty()) return s(k); return ""; }

        String need(String k, String label) {
            if (s(k).isEmpty()) throw new Fail(label + "不能为空");
            return s(k);
        }

        int i(String k, int def) { try { return Integer.parseInt(s(k)); } catch (Exception e) { return def; } }
    }

    // ---- state ----
    public static class User {
        public String user_id = "", user_name = "", merchantName = "", mobilephone = "", merStatus = "", entity_id = "",
                manage = "1", bp_type = "", showSuperPush = "1", recommendedSource = "", superPushBpId = "", agentNo = "",
                parentNode = "", superPushMsg = "", showMyCard = "0", cmAgentNo = "", agentControl = "1", newFlag = "0",
                perAgent = "", hpId = "", userCode = "", ally = "1", riskControl = "0", answerControl = "0", authCode = "";
        public boolean pay_pwd;
        String password = "", payPwd = "", token = "", recommender = "", idCard = "", bankNo = "", bankName = "",
                gatherCode = "", rate = "0.0060", chooseType = "", chooseAcq = "", bpId = "", happySend = "0", remark = "";
        long t0Fee = 200, t0Quota = 5000000, integral, profit, push, verifiedAt, payVerifiedAt, createdAt;
        int group = 1;
        Map<String, String> info = new HashMap<>(), photos = new HashMap<>();
        List<String> signDays = new ArrayList<>();
    }

    static class Trade {
        String id = "", merchant_no = "", merchant_name = "", device_sn = "", account_no = "", bank_name = "",
                acq_enname = "银联商务", trans_type_n = "消费", acq_serial_no = "", acq_batch_no = "", acq_reference_no = "",
                acq_auth_no = "", nonce_str = "", order_no = "", trans_status_n = "交易成功", settlement_method = "0",
                settle_status = "", settle_status_n = "", bp_name = "", trans_amount = "", sign_img = "", merchant_fee = "0.00",
                actual_fee = "0.00", deduction_fee = "0.00", merchant_price = "0.00", deduction_mer_fee = "0.00",
                mer_actual_fee = "0.00", verification_fee = "0.00", acq_merchant_name = "", acq_merchant_no = "",
                acq_terminal_no = "", isZJX = "0", bx_type = "", n_prm = "0.00", pay_method = "1", remark = "", bx_order_no = "",
                clerk = "", seqNo = "";
        long trans_time, amt, pending, profit;
    }

    static class Settle {
        String id = "", merchantNo = "", settle_type = "", settle_type_n = "", settle_status = "已到账", pay_method = "1",
                pay_method_n = "", in_acc_no = "", bank_name = "", order_no = "", amount = "", actual_fee = "0.00",
                out_amount = "", fee_amount = "0.00", verification_fee = "0.00", trans_date = "";
        long create_time;
        double money;
    }

    static class Coupon {
        int cid; String merchantNo = "", code = "", name = "", verify = ""; long face, bal, start, end;
    }

    static class Acq {
        String no, name, type, terminal; int group; long quota, price;
    }

    static class Rec {
        String merchantNo = "", kind = "", title = "", text = "", ref = ""; long time, fen; int n;
        Map<String, String> x = new HashMap<>();
        byte[] data;
    }

    static class Seed {
        List<User> users = new ArrayList<>();
        List<Map<String, Object>> messages = new ArrayList<>(), banners = new ArrayList<>(), cards = new ArrayList<>();
        Map<String, String> app = new HashMap<>();
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Map<String, H> routes = new HashMap<>();
    final SecureRandom rnd = new SecureRandom();
    final KeyPair rsa;
    final String pubKey;
    final Seed seed;
    final List<User> users = new ArrayList<>();
    final List<Trade> trades = new ArrayList<>();
    final List<Settle> settles = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Acq> acqs = new ArrayList<>();
    // everything else, by kind: msg, terminal, order, bill, czf, quick, card, credit, profit, push, cash, used, upload, ...
    final List<Rec> recs = new ArrayList<>();
    final Map<String, String> captchas = new HashMap<>(), tickets = new HashMap<>(), smsLast = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>(), workKeys = new HashMap<>(), cardAuth = new HashMap<>();
    private final int wantPort;
    private HttpServer server;
    private long seq, shift;

    static final String[] GROUPS = {"北京", "上海", "广州"};
    static final String[] TYPES = {"全部", "电器", "超市", "电子", "票务", "酒店", "珠宝", "美容", "餐饮", "咨询", "加油", "服装", "车房"};

    public Backend(int port, String seedFile) throws Exception {
        System.setProperty("java.awt.headless", "true");
        wantPort = port;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024, rnd);
        rsa = g.generateKeyPair();
        pubKey = Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
        for (int gi = 0; gi < GROUPS.length; gi++)
            for (int t = 1; t < TYPES.length; t++)
                for (int k = 1; k <= 2; k++) {
                    Acq a = new Acq();
                    a.group = gi + 1;
                    a.type = "" + t;
                    a.no = String.format("898%03d%02d%04d", a.group, t, k * 1111);
                    a.name = GROUPS[gi] + TYPES[t] + "商户" + k;
                    a.terminal = String.format("%08d", 10000000 + a.group * 1000 + t * 10 + k);
                    a.quota = 20000000;
                    a.price = k == 1 ? 0 : 100;
                    acqs.add(a);
                }
        Seed s = new Seed();
        if (seedFile != null) {
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
                s = gson.fromJson(in, Seed.class);
            }
        }
        seed = s;
        for (User u : s.users) {
            u.pay_pwd = !u.payPwd.isEmpty();
            u.createdAt = now();
            if (u.user_id.isEmpty()) u.user_id = id("");
            if (u.gatherCode.isEmpty()) u.gatherCode = hex(6);
            users.add(u);
        }
        for (Map<String, Object> m : s.messages) {
            Rec r = rec("msg", str(m.get("merNo")), str(m.get("title")));
            r.text = str(m.get("content"));
            r.x.put("img", str(m.get("message_img")));
            r.x.put("link", str(m.get("link")));
        }
        routes.put("", r -> new Out("text/plain", "core2".getBytes(StandardCharsets.UTF_8)));
        Account.routes(this);
        Home.routes(this);
        Payment.routes(this);
        Records.routes(this);
        Wallet.routes(this);
        Onboarding.routes(this);
    }

    public void start() throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantPort), 0);
        server.createContext("/core2/", this::serve);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/core2/"; }

    public void stop() { server.stop(0); }

    /** The last SMS code sent to the phone (any type), or null. */
    public synchronized String lastSms(String phone) { return smsLast.get(phone); }

    public synchronized String lastSms(String phone, String type) {
        String[] c = sms.get(phone + "|" + type);
        return c == null ? null : c[0];
    }

    /** The picture code drawn for a captcha key, or null. */
    public synchronized String captcha(String key) { return captchas.get(key); }

    public String loginPubkey() { return pubKey; }

    /** Moves the server clock forward (e.g. a day, to let T1 trades settle). */
    public synchronized void shiftClock(long ms) { shift += ms; }

    public synchronized User user(String phone) {
        for (User u : users) if (u.mobilephone.equals(phone)) return u;
        return null;
    }

    public static void main(String[] a) throws Exception {
        Backend b = new Backend(a.length > 0 ? Integer.parseInt(a[0]) : 0, a.length > 1 ? a[1] : null);
        b.start();
        System.out.println("[backend] listening on " + b.baseUrl());
    }

    void on(H h, String... paths) { for (String p : paths) routes.put(p, h); }

    // ---- transport ----
    private void serve(HttpExchange ex) throws java.io.IOException {
        Object res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath().substring("/core2/".length());
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/core2/";
            form(r.p, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
            else if (ct != null && ct.contains("urlencoded")) form(r.p, new String(body, StandardCharsets.UTF_8));
            res = dispatch(r);
        } catch (Exception e) {
            e.printStackTrace();
            res = err("请求格式错误");
        }
        byte[] out;
        String type;
        if (res instanceof Out) {
            out = ((Out) res).data;
            type = ((Out) res).type;
        } else {
            out = gson.toJson(res).getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    private synchronized Object dispatch(Req r) {
        H h = routes.get(r.path);
        if (h == null) {
            log("no route " + r.path);
            return err("接口不存在: " + r.path);
        }
        try {
            settleDue();
            return h.h(r);
        } catch (Fail f) {
            log(r.path + " -> " + f.getMessage());
            return err(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return err("系统繁忙，请稍后再试");
        }
    }

    static void form(Map<String, String> m, String q) throws java.io.IOException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static void multipart(Req r, byte[] b, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int next = indexOf(b, sep, start);
            if (next < 0) break;
            int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hEnd < 0 || hEnd > next) break;
            String head = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, hEnd + 4, Math.max(hEnd + 4, next - 2));
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) r.files.put(name, data);
                else r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String a) {
        int i = head.indexOf(" " + a + "=\"");
        if (i < 0) i = head.indexOf(";" + a + "=\"");
        if (i < 0) return null;
        int s = i + a.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    // ---- envelope ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object body) { return okMsg("", body); }

    static Map<String, Object> okMsg(String msg, Object body) {
        return m("header", m("succeed", true, "errMsg", msg, "error", ""), "body", body == null ? m() : body);
    }

    static Map<String, Object> err(String msg) {
        return m("header", m("succeed", false, "errMsg", msg, "error", msg), "body", m());
    }

    static Out html(String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3>" + body + "</body></html>";
        return new Out("text/html;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** The public fields of a user, i.e. the body of a login answer. */
    static Map<String, Object> profile(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Field f : User.class.getFields())
            if (!Modifier.isStatic(f.getModifiers())) try { m.put(f.getName(), f.get(u)); } catch (IllegalAccessException ignored) { }
        return m;
    }

    // ---- sessions ----
    User auth(Req r) {
        String t = r.s("token");
        if (!t.isEmpty()) for (User u : users) if (t.equals(u.token)) return u;
        throw new Fail("登录已失效，请重新登录");
    }

    /** A logged-in user with a merchant number matching the one sent (if any). */
    User mer(Req r) {
        User u = auth(r);
        if (u.entity_id.isEmpty()) throw new Fail("您还未完成实名认证");
        String sent = r.any("merchantNo", "mer_no", "merNo", "userId");
        if (!sent.isEmpty() && !sent.equals(u.entity_id)) throw new Fail("商户号不匹配");
        return u;
    }

    /** As mer(), and the merchant's status must be normal ("4"). */
    User active(Req r) {
        User u = mer(r);
        if (!"4".equals(u.merStatus)) throw new Fail("商户状态异常，暂不能使用该功能");
        return u;
    }

    User own(Req r) { return owner(mer(r)); }

    User act(Req r) { return owner(active(r)); }

    static <T> List<Object> map(Collection<T> c, Function<T, Object> f) { return c.stream().map(f).collect(Collectors.toList()); }

    User byMer(String no) {
        for (User u : users) if (u.entity_id.equals(no) && !"2".equals(u.manage)) return u;
        return null;
    }

    User owner(User u) { return "2".equals(u.manage) && byMer(u.entity_id) != null ? byMer(u.entity_id) : u; }

    // ---- records ----
    Rec rec(String kind, String merchantNo, String title) {
        Rec r = new Rec();
        r.kind = kind;
        r.merchantNo = merchantNo;
        r.title = title;
        r.time = now();
        r.ref = id("");
        recs.add(r);
        return r;
    }

    List<Rec> recs(String kind, String merchantNo) {
        return recs.stream().filter(r -> r.kind.equals(kind) && (merchantNo == null || r.merchantNo.equals(merchantNo))).collect(Collectors.toList());
    }

    Rec find(String kind, String ref) {
        for (Rec r : recs) if (r.kind.equals(kind) && r.ref.equals(ref)) return r;
        return null;
    }

    static <T> List<T> filter(List<T> l, Predicate<T> p) { return l.stream().filter(p).collect(Collectors.toList()); }

    static <T> List<T> page(List<T> l, int p, int size) {
        int from = Math.max(0, (p - 1) * size);
        return from >= l.size() ? new ArrayList<T>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static int pages(int n, int size) { return (n + size - 1) / size; }

    void message(String merchantNo, String title, String text) { rec("msg", merchantNo, title).text = text; }

    /** Pays out T1 money that is still pending from earlier days. */
    void settleDue() {
        String today = day(now());
        for (Trade t : trades)
            if (t.pending > 0 && "1".equals(t.settlement_method) && day(t.trans_time).compareTo(today) < 0) {
                settle(t, "3", t.pending);
                t.pending = 0;
                t.settle_status = "1";
                t.settle_status_n = "已结算";
            }
    }

    Settle settle(Trade t, String type, long out) {
        User u = byMer(t.merchant_no);
        Settle s = newSettle(u, type, t.order_no);
        s.pay_method = t.pay_method;
        s.pay_method_n = PAY_N[Integer.parseInt(t.pay_method)];
        s.amount = t.trans_amount;
        s.actual_fee = t.actual_fee;
        s.fee_amount = t.merchant_fee;
        s.verification_fee = t.verification_fee;
        s.out_amount = y(out);
        s.money = out / 100.0;
        return s;
    }

    Settle newSettle(User u, String type, String orderNo) {
        Settle s = new Settle();
        s.id = id("");
        s.merchantNo = u.entity_id;
        s.settle_type = type;
        s.settle_type_n = "1".equals(type) ? "T0即时到账" : "2".equals(type) ? "提现" : "T1普通到账";
        s.in_acc_no = u.bankNo;
        s.bank_name = u.bankName;
        s.order_no = orderNo;
        s.create_time = now();
        s.trans_date = day(s.create_time);
        settles.add(s);
        return s;
    }

    static final String[] PAY_N = {"", "刷卡", "支付宝", "微信", "快捷", "银联二维码"};

    /** Effective encouragement coupons first to expire first. */
    List<Coupon> liveCoupons(String merchantNo) {
        long n = now();
        List<Coupon> l = filter(coupons, c -> c.merchantNo.equals(merchantNo) && c.bal > 0 && c.end > n && c.start <= n);
        l.sort(Comparator.comparingLong(c -> c.end));
        return l;
    }

    /** Takes up to max fen from the merchant's coupons, logging each use against tid. */
    long useCoupons(String merchantNo, long max, String tid, String type) {
        long used = 0;
        for (Coupon c : liveCoupons(merchantNo)) {
            if (used >= max) break;
            long take = Math.min(c.bal, max - used);
            c.bal -= take;
            used += take;
            Rec r = rec("used", merchantNo, c.verify);
            r.fen = take;
            r.x.put("tid", tid);
            r.x.put("type", type);
        }
        return used;
    }

    Coupon coupon(String merchantNo, String code, String name, long face, int days) {
        Coupon c = new Coupon();
        c.cid = coupons.size() + 1;
        c.merchantNo = merchantNo;
        c.code = code;
        c.name = name;
        c.face = c.bal = face;
        c.start = now();
        c.end = c.start + days * 86400000L;
        c.verify = "C" + id("");
        coupons.add(c);
        return c;
    }

    // ---- SMS and captcha ----
    void sendSms(String phone, String type) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        sms.put(phone + "|" + type, new String[]{code, "" + now()});
        smsLast.put(phone, code);
        System.out.println("[backend] SMS to " + phone + " (type " + type + "): " + code);
    }

    void checkSms(String phone, String type, String code) {
        String[] c = sms.get(phone + "|" + type);
        if (c == null || code.isEmpty()) throw new Fail("请先获取验证码");
        if (now() - Long.parseLong(c[1]) > 600000) throw new Fail("验证码已过期，请重新获取");
        if (!c[0].equals(code)) throw new Fail("验证码错误");
        sms.remove(phone + "|" + type);
    }

    static Out png(int w, int h, String text, Color bg, Random noise) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, h * 2 / 3)));
        if (noise != null) {
            for (int i = 0; i < 6; i++) {
                g.setColor(new Color(noise.nextInt(200), noise.nextInt(200), noise.nextInt(200)));
                g.drawLine(noise.nextInt(w), noise.nextInt(h), noise.nextInt(w), noise.nextInt(h));
            }
            for (int i = 0; i < text.length(); i++) {
                g.setColor(new Color(noise.nextInt(120), noise.nextInt(120), noise.nextInt(120)));
                g.drawString(text.substring(i, i + 1), 8 + i * (w - 16) / text.length(), h * 3 / 4 + noise.nextInt(5) - 2);
            }
        } else {
            while (g.getFontMetrics().stringWidth(text) > w - 20) g.setFont(g.getFont().deriveFont(g.getFont().getSize2D() - 2));
            g.setColor(Color.WHITE);
            g.drawString(text, 10, (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
        }
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", o); } catch (java.io.IOException e) { throw new Fail("图片生成失败"); }
        return new Out("image/png", o.toByteArray());
    }

    // ---- crypto ----
    String rsaDec(String b64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("密码解密失败，请重试");
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static byte[] tdes(byte[] key16, byte[] data, boolean encrypt) {
        try {
            byte[] k = Arrays.copyOf(key16, 24);
            System.arraycopy(key16, 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static byte[] unhex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return hex(b);
    }

    /** Clear PIN from an ISO 9564 format-0 block (hex, 3DES under the PIN key), or null if it is not one. */
    static String pinFrom(String block, String pan, byte[] key) {
        byte[] p = tdes(key, unhex(block), false);
        String digits = pan.substring(0, pan.length() - 1);
        digits = digits.substring(Math.max(0, digits.length() - 12));
        byte[] a = unhex("0000" + String.format("%12s", digits).replace(' ', '0'));
        for (int i = 0; i < 8; i++) p[i] ^= a[i];
        String h = hex(p);
        int len = Integer.parseInt(h.substring(1, 2), 16);
        if (h.charAt(0) != '0' || len < 4 || len > 12 || !h.substring(2 + len).matches("F*")) return null;
        return h.substring(2, 2 + len);
    }

    // ---- cards and IDs ----
    static boolean luhn(String n) {
        if (!n.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static final String[][] BINS = {{"622202", "工商银行"}, {"621226", "工商银行"}, {"622848", "农业银行"}, {"621700", "建设银行"},
            {"436742", "建设银行"}, {"622588", "招商银行"}, {"622575", "招商银行"}, {"621483", "招商银行"}, {"622262", "交通银行"},
            {"621661", "中国银行"}, {"625969", "浦发银行"}, {"622609", "民生银行"}, {"621799", "邮储银行"}, {"622155", "工商银行"}};

    /** {bank name, card type} from the card number's BIN. */
    static String[] bin(String card) {
        String bank = "银联";
        for (String[] b : BINS) if (card.startsWith(b[0])) bank = b[1];
        boolean credit = card.matches("^(3|4|5|625|628|622155|622575).*");
        return new String[]{bank, credit ? "贷记卡" : "借记卡"};
    }

    /** Age from a checked 18-digit ID number, or -1 when the number is not valid. */
    int idAge(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return -1;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int s = 0;
        for (int i = 0; i < 17; i++) s += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(s % 11) != Character.toUpperCase(id.charAt(17))) return -1;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            f.parse(id.substring(6, 14));
        } catch (Exception e) { return -1; }
        return (Integer.parseInt(fmt(now(), "yyyyMMdd")) - Integer.parseInt(id.substring(6, 14))) / 10000;
    }

    static String mask(String card) {
        return card.length() < 10 ? card : card.substring(0, 6) + "******" + card.substring(card.length() - 4);
    }

    // ---- money, time, ids ----
    static long fen(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (Exception e) { throw new Fail("金额格式错误"); }
    }

    static String y(long fen) { return BigDecimal.valueOf(fen, 2).toPlainString(); }

    static long pct(long fen, String rate) {
        return new BigDecimal(fen).multiply(new BigDecimal(rate)).setScale(0, RoundingMode.CEILING).longValue();
    }

    long now() { return System.currentTimeMillis() + shift; }

    static String fmt(long t, String p) { return new SimpleDateFormat(p).format(new Date(t)); }

    static String day(long t) { return fmt(t, "yyyy-MM-dd"); }

    static String ts(long t) { return fmt(t, "yyyy-MM-dd HH:mm:ss"); }

    /** A numeric id (prefix + yyyyMMddHHmmss + 4 digits), unique within this server. */
    String id(String prefix) { return prefix + fmt(now(), "yyyyMMddHHmmss") + String.format("%04d", ++seq % 10000); }

    static String str(Object o) { return o == null ? "" : o instanceof Double && (Double) o == Math.floor((Double) o) ? "" + ((Double) o).longValue() : o.toString(); }

    static Map<String, String> kv(String data) {
        List<String> tries = new ArrayList<>();
        tries.add(data);
        try { tries.add(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        for (String t : tries) {
            Map<String, String> m = new HashMap<>();
            try {
                if (t.trim().startsWith("{")) {
                    JsonObject o = new JsonParser().parse(t).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) m.put(e.getKey(), e.getValue().getAsString());
                } else form(m, t);
            } catch (Exception ignored) { }
            if (m.containsKey("verifyCode")) return m;
        }
        return new HashMap<>();
    }

    static byte[] file(String path) {
        try (InputStream in = new FileInputStream(new File(path))) { return readAll(in); } catch (Exception e) { return null; }
    }

    static void log(String s) { System.out.println("[backend] " + s); }
}
