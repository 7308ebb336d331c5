// Stand-in for the app's backend (not available): accounts, content, orders, payments and feedback kept in memory, over the app's AES wire protocol.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves every endpoint the app calls, seeded from stubserver/seed.json on the class path. POSTs to
 * "client" paths carry an AES-encrypted body and a "sign" header and are answered with the
 * encrypted envelope {code, data}; files/ and the two document pages are served in clear.
 */
public class StubServer {

    public static final String AES_KEY = "YOUR_AES_KEY";
    static final int PAGE_SIZE = 20;
    // OrdersType codes
    static final String ORDERS_TYPE_SIGN = "1";
    static final String ORDERS_TYPE_SIGN_DESIGN = "2";
    // OrdersState codes (ORDERS_STATE_PAY_FAIL is "2"; this server never fails a payment)
    static final String ORDERS_STATE_UN_PAY = "0";
    static final String ORDERS_STATE_PAY = "1";
    // SignOrdersState YWC (completed); in progress is 0
    static final int SIGN_ORDERS_STATE_YWC = 1;
    // ConsumerState
    static final int CLIENT_STATE_NORMAL = 0;
    static final int CLIENT_STATE_LOCK = 1;
    private static final String[] OPENIDS = {"wxOpenid", "qqOpenid", "hwOpenid"};
    private static final String PAY_SECRET = "stub-pay-secret";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    private final Map<Long, JSONObject> consumers = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private final Map<String, JSONArray> works = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final JSONObject seed;
    private long nextConsumerId = 1;
    private long nextFeedbackId = 1;
    private int orderSeq;
    private int uploadSeq;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        seed = JSON.parseObject(new String(resource("seed.json"), UTF_8).replace("{base}", baseUrl));
        for (Object o : seed.getJSONArray("consumers")) {
            JSONObject c = (JSONObject) o;
            consumers.put(c.getLong("id"), c);
            nextConsumerId = Math.max(nextConsumerId, c.getLongValue("id") + 1);
        }
        for (Object o : seed.getJSONArray("feedbacks")) {
            JSONObject f = (JSONObject) o;
            feedback(f.getLongValue("cid"), f.getString("content"), f.getIntValue("type"));
        }
        long workId = 0;
        for (Object o : seed.getJSONArray("signworks")) {
            JSONObject spec = (JSONObject) o;
            JSONArray list = works.computeIfAbsent(spec.getString("type"), k -> new JSONArray());
            for (int i = 1; i <= spec.getIntValue("count"); i++) {
                JSONObject w = new JSONObject(true);
                w.put("id", ++workId);
                w.put("name", "作品" + i);
                w.put("eid", spec.getLong("eid"));
                w.put("url", baseUrl + "files/sample.png");
                w.put("title", spec.getString("title"));
                list.add(w);
            }
        }
        for (Object o : seed.getJSONArray("ygysignexamples")) {
            JSONObject e = (JSONObject) o;
            JSONObject type = byId(seed.getJSONArray("ygysigntypes"), e.getLongValue("type"));
            e.put("typeName", type.getString("name"));
            e.put("price", type.getIntValue("sellPrice"));
        }
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server listening on " + s.baseUrl());
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("files/")) {
                byte[] b = file(path.substring(6));
                send(ex, b == null ? 404 : 200, b == null ? "text/plain" : contentType(path), b == null ? "not found".getBytes(UTF_8) : b);
            } else if ("GET".equals(method) && (path.equals("client/document/privacy") || path.equals("client/document/article"))) {
                send(ex, 200, "text/html; charset=utf-8", page(path.endsWith("privacy")).getBytes(UTF_8));
            } else if (!"POST".equals(method) || !path.contains("client")) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            } else {
                post(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    private void post(HttpExchange ex, String path) throws IOException {
        JSONObject env;
        try {
            JSONObject p = new JSONObject();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
                multipart(contentType, body, p);
                env = api(path, addQuery(p, query));
            } else if (!signOk(ex.getRequestHeaders().getFirst("sign"))) {
                env = fail("-2", "签名错误");
            } else if (!decryptBody(body, p)) {
                env = fail("-2", "签名错误");
            } else if (path.equals("client/signexample/demo")) {
                send(ex, 200, "application/octet-stream", resource("files/DejaVuSans.ttf"));
                return;
            } else {
                env = api(path, addQuery(p, query));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            env = fail("500", "系统错误");
        }
        if (env == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } else {
            send(ex, 200, "text/plain; charset=utf-8", aesEncrypt(env.toJSONString(), AES_KEY).getBytes(UTF_8));
        }
    }

    private static boolean signOk(String sign) {
        if (sign == null) return false;
        try {
            JSONObject s = JSON.parseObject(aesDecrypt(sign, AES_KEY));
            return s != null && s.containsKey("timestamp") && s.containsKey("nonce");
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Puts the fields of the decrypted JSON body into p; false when the body does not decrypt. */
    private static boolean decryptBody(byte[] body, JSONObject p) {
        String text = new String(body, UTF_8).trim();
        try {
            JSONObject b = text.isEmpty() ? null : JSON.parseObject(aesDecrypt(text, AES_KEY));
            if (b != null) p.putAll(b);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static JSONObject addQuery(JSONObject p, String query) {
        if (query == null) return p;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return p;
    }

    /** Puts each form part into p: files as byte[] under the part name (file name under name + "Name"), fields as text. */
    private static void multipart(String contentType, byte[] body, JSONObject p) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int i = s.indexOf(boundary);
        while (i >= 0) {
            int next = s.indexOf(boundary, i + boundary.length());
            int headEnd = s.indexOf("\r\n\r\n", i);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, i, headEnd - i, UTF_8);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            if (name != null && fileName != null) {
                p.put(name, data);
                p.put(name + "Name", fileName);
            } else if (name != null) {
                p.put(name, new String(data, UTF_8));
            }
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    private byte[] file(String name) {
        if (name.contains("/") || name.contains("..")) return null;
        byte[] b = files.get(name);
        return b != null ? b : resourceOrNull("files/" + name);
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp4": return "video/mp4";
            case "apk": return "application/vnd.android.package-archive";
            case "ttf": return "font/ttf";
            default: return "application/octet-stream";
        }
    }

    private static byte[] resource(String name) {
        byte[] b = resourceOrNull(name);
        if (b == null) throw new IllegalStateException("missing resource stubserver/" + name);
        return b;
    }

    private static byte[] resourceOrNull(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String page(boolean privacy) {
        String title = privacy ? "隐私政策" : "用户协议";
        String text = privacy
                ? "我们仅收集提供服务所必需的信息（手机号、昵称、头像、订单信息），不会向第三方出售您的个人信息。"
                : "使用本应用即表示您同意遵守本协议。签名作品仅供个人使用，付款后的订单不支持退款。";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    // ---- AES/ECB/PKCS5Padding, key = UTF-8 bytes of key padded with 0x00 (or cut) to 16, Base64 text ----

    public static String aesEncrypt(String content, String key) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public static String aesDecrypt(String content, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(content.trim())), UTF_8);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF_8), 16), "AES"));
        return c;
    }

    // ---- endpoints ----

    private static JSONObject ok(Object data) {
        JSONObject env = new JSONObject(true);
        env.put("code", "0");
        env.put("data", data);
        return env;
    }

    private static JSONObject fail(String code, String message) {
        JSONObject env = new JSONObject(true);
        env.put("code", code);
        env.put("data", message);
        return env;
    }

    /** Returns the envelope for a client POST, or null for an unknown path. */
    private synchronized JSONObject api(String path, JSONObject p) {
        switch (path) {
            // consumer
            case "client/consumer/register": {
                String phone = p.getString("phone");
                String password = p.getString("password");
                if (blank(phone) || blank(password)) return fail("-1", "手机号或密码为空");
                if (byField("phone", phone) != null) return fail("1003", "手机号已注册");
                JSONObject c = newConsumer();
                c.put("phone", phone);
                c.put("password", password);
                return ok(view(c));
            }
            case "client/consumer/login": {
                JSONObject c = byField("phone", p.getString("phone"));
                if (c == null || blank(p.getString("password")) || !p.getString("password").equals(c.getString("password"))) {
                    return fail("1001", "手机号或密码错误");
                }
                return login(c);
            }
            case "client/consumer/thirdlogin":
                for (String key : OPENIDS) {
                    String openid = p.getString(key);
                    if (blank(openid)) continue;
                    JSONObject c = byField(key, openid);
                    if (c == null) {
                        c = newConsumer();
                        c.put(key, openid);
                        c.put("nickname", p.getString("nickname"));
                        c.put("icon", p.getString("icon"));
                    }
                    return login(c);
                }
                return fail("1001", "缺少第三方帐号");
            case "client/consumer/secondcheck": {
                String token = p.getString("token");
                if (token == null || !token.startsWith("stubtoken-") || token.length() == 10) return fail("1001", "本机号码校验失败");
                String phone = token.substring(10);
                JSONObject c = byField("phone", phone);
                if (c == null) {
                    c = newConsumer();
                    c.put("phone", phone);
                }
                return login(c);
            }
            case "client/consumer/phoneexist":
                return byField("phone", p.getString("phone")) != null ? ok("手机号已存在") : fail("10051", "手机号不存在");
            case "client/consumer/reset": {
                JSONObject c = byField("phone", p.getString("phone"));
                if (c == null) return fail("10051", "手机号不存在");
                if (!smsOk(p.getString("phone"), p.getString("checkcode"))) return fail("sms_check_500", "验证码错误");
                if (blank(p.getString("password"))) return fail("1007", "密码为空");
                c.put("password", p.getString("password"));
                return ok(null);
            }
            case "client/consumer/update": {
                JSONObject c = consumer(p);
                if (c == null) return fail("5", "用户不存在");
                if (blank(p.getString("nickname"))) return fail("1004", "昵称为空");
                c.put("nickname", p.getString("nickname"));
                return ok(view(c));
            }
            case "client/consumer/id": {
                JSONObject c = consumer(p);
                return c == null ? fail("5", "用户不存在") : ok(view(c));
            }
            case "client/consumer/upload": {
                JSONObject c = consumer(p);
                byte[] icon = (byte[]) p.get("icon");
                if (c == null || icon == null || icon.length == 0) return fail("-1", "上传失败");
                String original = p.getString("iconName");
                String ext = original != null && original.lastIndexOf('.') > 0 ? original.substring(original.lastIndexOf('.')) : ".jpg";
                String name = "icon-" + c.getLongValue("id") + "-" + (++uploadSeq) + ext.toLowerCase();
                files.put(name, icon);
                c.put("icon", baseUrl + "files/" + name);
                return ok(c.getString("icon"));
            }
            case "client/consumer/bindwx": return bind(p, "wxOpenid");
            case "client/consumer/bindqq": return bind(p, "qqOpenid");
            case "client/consumer/bindhw": return bind(p, "hwOpenid");
            case "client/consumer/bindphone":
                return smsOk(p.getString("phone"), p.getString("checkcode")) ? bind(p, "phone") : fail("sms_check_500", "验证码错误");
            case "client/consumer/unbindwx": return unbind(p, "wxOpenid");
            case "client/consumer/unbindqq": return unbind(p, "qqOpenid");
            case "client/consumer/unbindhw": return unbind(p, "hwOpenid");
            case "client/consumer/unbindphone": return unbind(p, "phone");
            case "client/consumer/logout": {
                JSONObject c = consumer(p);
                if (c == null) return fail("5", "用户不存在");
                if (c.getIntValue("state") == CLIENT_STATE_LOCK) return fail("1", "帐号已锁定");
                consumers.remove(c.getLongValue("id"));
                return ok(null);
            }
            // content
            case "client/signsort/swlist":
            case "client/signsort/yslist":
            case "client/signsort/gxlist":
            case "client/signsort/cylist":
                return ok(seed.getJSONObject("signsorts").getJSONArray(path.substring(16, 18)));
            case "client/signworks/list":
                return ok(page(works.getOrDefault(p.getString("type"), new JSONArray()), p.getIntValue("page")));
            case "client/signexample/list":
                return ok(seed.getJSONArray("signexamples"));
            case "client/signexample/view": {
                JSONObject e = byId(seed.getJSONArray("signexamples"), p.getLongValue("id"));
                return e == null ? fail("-1", "样例不存在") : ok(e);
            }
            case "client/signexample/min": {
                JSONObject min = null;
                for (Object o : seed.getJSONArray("signexamples")) {
                    JSONObject e = (JSONObject) o;
                    if (min == null || e.getDoubleValue("price") < min.getDoubleValue("price")) min = e;
                }
                return ok(min);
            }
            case "client/ygysignexample/list": {
                JSONArray groups = new JSONArray();
                for (Object t : seed.getJSONArray("ygysigntypes")) {
                    JSONObject group = new JSONObject(true);
                    group.put("typeName", ((JSONObject) t).getString("name"));
                    group.put("data", examplesOfType(((JSONObject) t).getLongValue("id")));
                    groups.add(group);
                }
                return ok(groups);
            }
            case "client/ygysignexample/typelist":
                return ok(examplesOfType(p.getLongValue("id")));
            case "client/ygysigntype/id": {
                JSONObject t = byId(seed.getJSONArray("ygysigntypes"), p.getLongValue("id"));
                return t == null ? fail("-1", "类型不存在") : ok(t);
            }
            case "client/upgrade/version": {
                JSONObject upgrade = seed.getJSONObject("upgrade");
                return p.getIntValue("code") < upgrade.getIntValue("versionCode") ? ok(upgrade) : fail("-1", "已是最新版本");
            }
            // orders and payment
            case "client/orders/create": return createOrder(p);
            case "client/orders/list": {
                JSONArray mine = new JSONArray();
                for (JSONObject o : orders.values()) {
                    if (o.getLongValue("userId") == p.getLongValue("userId")) mine.add(o);
                }
                Collections.reverse(mine);
                return ok(page(mine, p.getIntValue("page")));
            }
            case "client/orders/alipaysigninfo": {
                JSONObject o = userOrder(p);
                if (o == null || ORDERS_STATE_PAY.equals(o.getString("state"))) return fail("-1", "订单不存在或已支付");
                // Real Alipay app-pay order strings put out_trade_no, total_amount and subject
                // inside a biz_content JSON and are signed with the merchant's RSA key; here these
                // fields sit at the top level.
                String info = "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + o.getString("code")
                        + "&total_amount=" + String.format("%.2f", o.getDoubleValue("price"))
                        + "&subject=" + URLEncoder.encode(o.getString("title") + " - " + o.getString("remark"), UTF_8);
                // The sign is an HMAC-SHA256 hex of the order string under PAY_SECRET, not an RSA
                // signature as Alipay expects.
                return ok(info + "&sign=" + hmac(info));
            }
            case "client/orders/wxpaysigninfo": {
                JSONObject o = userOrder(p);
                if (o == null || ORDERS_STATE_PAY.equals(o.getString("state"))) return fail("-1", "订单不存在或已支付");
                Map<String, String> req = new TreeMap<>();
                req.put("appid", "YOUR_WX_APPID");
                req.put("partnerid", "1900000000");
                // In real WeChat Pay the prepayid comes back from the unified order API; here it
                // is made from the order code.
                req.put("prepayid", "wx" + o.getString("code"));
                req.put("package", "Sign=WXPay");
                req.put("noncestr", Long.toHexString(random.nextLong()));
                req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder text = new StringBuilder();
                req.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
                JSONObject w = new JSONObject(true);
                w.putAll(req);
                // Real WeChat Pay signs the sorted pairs with "&key=" and the merchant API key
                // appended before hashing; here nothing is appended and PAY_SECRET is only the
                // HMAC key.
                w.put("sign", hmac(text.toString()).toUpperCase());
                return ok(w);
            }
            case "client/orders/paystate": {
                JSONObject o = userOrder(p);
                if (o == null) return fail("-1", "订单不存在");
                return ORDERS_STATE_PAY.equals(o.getString("state")) ? ok(o) : fail("-1", "订单尚未支付");
            }
            case "client/pay/hwpay/success": {
                // total_fee is in fen (the IAP price: the actual price multiplied by 100)
                JSONObject o = orders.get(p.getString("out_trade_no"));
                if (o == null || p.getLongValue("total_fee") != Math.round(o.getDoubleValue("price") * 100)) {
                    return fail("-1", "支付信息不符");
                }
                o.put("state", ORDERS_STATE_PAY);
                if (ORDERS_TYPE_SIGN_DESIGN.equals(o.getString("type"))) {
                    o.put("soState", SIGN_ORDERS_STATE_YWC);
                    o.put("imgUrl", baseUrl + "files/sample.png");
                    o.put("pngUrl", baseUrl + "files/sample.png");
                    o.put("videoUrl", baseUrl + "files/sample.mp4");
                }
                return ok(null);
            }
            case "client/ygysign/create": {
                JSONObject o = orders.get(p.getString("code"));
                if (o == null || !ORDERS_TYPE_SIGN.equals(o.getString("type")) || !ORDERS_STATE_PAY.equals(o.getString("state"))) {
                    return fail("-1", "订单未支付");
                }
                if (o.getString("imgUrl") == null) {
                    String name = "sign-" + o.getString("code") + ".png";
                    files.put(name, resource("files/sample.png"));
                    o.put("imgUrl", baseUrl + "files/" + name);
                }
                return ok(o.getString("imgUrl"));
            }
            // feedback
            case "client/feedback/save": {
                JSONObject c = consumer(p, "cid");
                if (c == null || blank(p.getString("content"))) return fail("-1", "反馈内容为空");
                return ok(feedback(c.getLongValue("id"), p.getString("content"), 1));
            }
            case "client/feedback/list": {
                JSONArray list = new JSONArray();
                for (JSONObject f : feedbacks) {
                    if (f.getLongValue("cid") == p.getLongValue("cid") && f.getLongValue("id") > p.getLongValue("id")) list.add(f);
                }
                return ok(list);
            }
            default:
                return null;
        }
    }

    private JSONObject login(JSONObject c) {
        return c.getIntValue("state") == CLIENT_STATE_LOCK ? fail("1", "帐号已锁定") : ok(view(c));
    }

    private JSONObject bind(JSONObject p, String field) {
        JSONObject c = consumer(p);
        String value = p.getString(field);
        if (c == null || blank(value)) return fail("-1", "绑定失败");
        JSONObject holder = byField(field, value);
        if (holder != null && holder != c) return fail("4", "已绑定其他帐号");
        c.put(field, value);
        return ok(view(c));
    }

    private JSONObject unbind(JSONObject p, String field) {
        JSONObject c = consumer(p);
        if (c == null) return fail("5", "用户不存在");
        c.remove(field);
        return ok(view(c));
    }

    private JSONObject createOrder(JSONObject p) {
        JSONObject c = consumer(p, "userId");
        String type = p.getString("type");
        int fid = p.getIntValue("fid");
        boolean sign = ORDERS_TYPE_SIGN.equals(type);
        JSONObject source = sign ? byId(seed.getJSONArray("ygysigntypes"), fid)
                : ORDERS_TYPE_SIGN_DESIGN.equals(type) ? byId(seed.getJSONArray("signexamples"), fid) : null;
        if (c == null || source == null || blank(p.getString("remark"))) return fail("-1", "订单创建失败");
        String code = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("orderid", code);
        o.put("type", type);
        o.put("state", ORDERS_STATE_UN_PAY);
        o.put("soState", 0);
        o.put("title", source.getString(sign ? "name" : "title"));
        o.put("remark", p.getString("remark"));
        o.put("price", source.getDoubleValue(sign ? "sellPrice" : "price"));
        o.put("fid", fid);
        o.put("userId", c.getLongValue("id"));
        o.put("channel", p.getString("channel"));
        o.put("createDate", System.currentTimeMillis());
        orders.put(code, o);
        return ok(code);
    }

    private JSONObject userOrder(JSONObject p) {
        JSONObject o = orders.get(p.getString("code"));
        return o != null && o.getLongValue("userId") == p.getLongValue("userId") ? o : null;
    }

    private JSONObject feedback(long cid, String content, int type) {
        JSONObject f = new JSONObject(true);
        f.put("id", nextFeedbackId++);
        f.put("cid", cid);
        f.put("content", content);
        f.put("type", type);
        f.put("fbTime", System.currentTimeMillis());
        feedbacks.add(f);
        return f;
    }

    private JSONObject newConsumer() {
        JSONObject c = new JSONObject(true);
        c.put("id", nextConsumerId++);
        c.put("state", CLIENT_STATE_NORMAL);
        consumers.put(c.getLong("id"), c);
        return c;
    }

    private JSONObject consumer(JSONObject p) {
        return consumer(p, "id");
    }

    private JSONObject consumer(JSONObject p, String key) {
        return p.get(key) == null ? null : consumers.get(p.getLongValue(key));
    }

    private JSONObject byField(String field, String value) {
        if (blank(value)) return null;
        for (JSONObject c : consumers.values()) {
            if (value.equals(c.getString(field))) return c;
        }
        return null;
    }

    /** The account as the app reads it (ConsumerVo), without the password. */
    private static JSONObject view(JSONObject c) {
        JSONObject v = c.clone();
        v.remove("password");
        return v;
    }

    private JSONArray examplesOfType(long typeId) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("ygysignexamples")) {
            if (((JSONObject) o).getLongValue("type") == typeId) list.add(o);
        }
        return list;
    }

    private static JSONObject byId(JSONArray list, long id) {
        for (Object o : list) {
            if (((JSONObject) o).getLongValue("id") == id) return (JSONObject) o;
        }
        return null;
    }

    private static JSONArray page(JSONArray all, int page) {
        int from = Math.max(page, 1) * PAGE_SIZE - PAGE_SIZE;
        JSONArray slice = new JSONArray();
        if (from < all.size()) slice.addAll(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
        return slice;
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(PAY_SECRET.getBytes(UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /** True when code is the last one the SMS stand-in made for the phone (its store on this machine). */
    private static boolean smsOk(String phone, String code) {
        Properties codes = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of(System.getProperty("java.io.tmpdir"), "smssdk-codes.properties"))) {
            codes.load(in);
        } catch (IOException e) {
            return false;
        }
        return !blank(code) && code.equals(codes.getProperty(phone));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
