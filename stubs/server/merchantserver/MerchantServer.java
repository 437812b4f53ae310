/*
 * Stand-in for the merchant server behind the app's https://…/union/… and /tools/upload-img URLs,
 * which cannot be had here. A small HTTP server on 127.0.0.1 with in-memory state and seed data;
 * only the URL path is matched (HttpRequest points the app here through the system property
 * merchant.server). Requests are form or multipart POSTs; every reply is JSON {code, msg, data}:
 * code 0 success, 1 a goods saved without its on-sale status yet (the editor goes on to step 2),
 * 400 a refused request, 401 a missing or unknown token, 404 an unknown path.
 * Run: java merchantserver.MerchantServer PORT (runs until killed), or start(port) from a test.
 */
package merchantserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Every request runs through one synchronized handle method, so all shared in-memory state is
 * touched by one request at a time. The query string and then the form or multipart body fill one
 * map from each name to all its values; /union/ paths other than login need a token from that map.
 * route returns the reply's data and sets its msg, while a thrown Fail becomes {code, msg} and any
 * other runtime error becomes code 500. After every request, failed ones included, each category's
 * num is recounted from goods. seed runs before the server starts, and one counter gives ids to
 * categories, goods, images and uploads alike.
 */
public class MerchantServer {

    public static class User { public String user_id, nickname, header; }
    public static class Promoter { public String user_id, created_at; public User user; }
    public static class Record { public String title, create_time, status, integral; }
    public static class Withdrawal { public String account_belong, promotion_type, account, integral, create_time; }
    public static class Category { public String id, name, status, num; }
    public static class Image { public String id, image; }
    public static class Goods {
        public String id, title, price, stock, unit, status, classify_id, describe, union_id, create_time;
        public Category classify;
        public List<Image> imgs = new ArrayList<>(), describeImgs = new ArrayList<>();
    }

    /** A refused request: answered as {code, msg}. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    // The merchant (one account) and its union.
    public String account = "13800000000", password = "123456", payPassword = "654321";
    public String userId = "8001", unionId = "1", unionName = "好品优惠小店", logo, rate = "9.5",
            notice = "欢迎光临本店，会员消费可获积分。", sub = "TG8001";
    public BigDecimal integral = new BigDecimal("5000");
    public final Set<String> tokens = new HashSet<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Followers, newest first. */
    public final List<User> fans = new ArrayList<>();
    /** Newest first. */
    public final List<Promoter> promoters = new ArrayList<>();
    /** Point records, newest first. */
    public final List<Record> records = new ArrayList<>();
    /** Oldest first; the last one prefills the withdrawal form. */
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    /** In sort order. */
    public final List<Category> categories = new ArrayList<>();
    /** Newest first. */
    public final List<Goods> goods = new ArrayList<>();
    public final List<String> units = new ArrayList<>(Arrays.asList("件", "个", "份", "杯", "斤", "盒"));
    /** Uploaded and seeded images by URL path (/uploads/…). */
    public final Map<String, byte[]> files = new HashMap<>();

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private int seq;

    public static void main(String[] args) throws IOException {
        MerchantServer s = start(Integer.parseInt(args[0]));
        System.out.println("Merchant server on http://127.0.0.1:" + s.port());
    }

    /** Port 0 takes a free port. */
    public static MerchantServer start(int port) throws IOException {
        MerchantServer s = new MerchantServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.seed();
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    private void seed() {
        for (String name : new String[]{"饮品", "小吃", "主食"}) {
            Category c = new Category();
            c.id = id();
            c.name = name;
            c.status = "1";
            categories.add(c);
        }
        logo = image(0xE5533D);
        String avatar = image(0x3D8BE5), cover = image(0x4CAF50), detail = image(0xFFC107);
        for (int i = 1; i <= 30; i++) {
            User u = new User();
            u.user_id = String.valueOf(10000 + i);
            u.nickname = "会员" + i;
            u.header = avatar;
            users.put(u.user_id, u);
            if (i <= 26) fans.add(0, u);
            if (i <= 12) {
                Promoter p = new Promoter();
                p.user_id = u.user_id;
                p.user = u;
                p.created_at = ago(24 * (40 - i));
                promoters.add(0, p);
            }
        }
        for (int i = 0; i < 27; i++) {
            Record r = new Record();
            r.title = i % 3 == 0 ? "积分充值" : i % 3 == 1 ? "推广赠送积分" : "积分提现（已驳回）";
            r.integral = i % 3 == 0 ? "1000" : i % 3 == 1 ? "-50" : "-200";
            r.status = i % 3 == 2 ? "0" : "1";
            r.create_time = ago(5 * (i + 1));
            records.add(r);
        }
        Withdrawal w = new Withdrawal();
        w.account_belong = "张三";
        w.promotion_type = "中国银行";
        w.account = "6222020200112233445";
        w.integral = "200";
        w.create_time = ago(72);
        withdrawals.add(w);
        String[] titles = {"珍珠奶茶", "柠檬茶", "美式咖啡", "薯条", "鸡翅", "烤肠",
                "牛肉面", "蛋炒饭", "水饺", "汉堡", "蛋挞", "沙拉"};
        for (int i = 0; i < titles.length; i++) {
            Goods g = new Goods();
            g.id = id();
            g.title = titles[i];
            g.price = String.valueOf(8 + i);
            g.stock = "9999";
            g.unit = units.get(i % 3 + 1);
            g.status = i % 5 == 4 ? "0" : "1";
            g.classify = categories.get(i / 4);
            g.classify_id = g.classify.id;
            g.describe = titles[i] + "，本店招牌。";
            g.union_id = unionId;
            g.create_time = ago(100 - i);
            g.imgs.add(img(cover));
            g.describeImgs.add(img(detail));
            goods.add(0, g);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/uploads/")) {
            byte[] bytes = files.get(path);
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
            ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            if (bytes != null) ex.getResponseBody().write(bytes);
            ex.close();
            return;
        }
        Map<String, List<String>> p = new HashMap<>();
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            String fileName = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
                String[] name = new String[1];
                file = multipart(body, boundary, p, name);
                fileName = name[0];
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            if (path.startsWith("/union/") && !path.equals("/union/sign/do-login") && !tokens.contains(s(p, "token"))) {
                throw new Fail(401, "请重新登录");
            }
            reply.put("code", 0);
            reply.put("msg", "");
            reply.put("data", route(path, p, file, fileName, reply));
        } catch (Fail f) {
            reply.clear();
            reply.put("code", f.code);
            reply.put("msg", f.getMessage());
        } catch (RuntimeException e) {
            reply.clear();
            reply.put("code", 500);
            reply.put("msg", "服务器错误：" + e);
        }
        for (Category c : categories) {
            c.num = String.valueOf(goods.stream().filter(g -> g.classify == c).count());
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Answers one request: sets reply's msg and returns its data (null when none). */
    private Object route(String path, Map<String, List<String>> p, byte[] file, String fileName, Map<String, Object> reply) {
        switch (path) {
            case "/union/sign/do-login": {
                if (!account.equals(s(p, "username")) || !password.equals(s(p, "password"))) {
                    throw new Fail(400, "账号或密码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                reply.put("msg", "登录成功");
                return Map.of("token", token);
            }
            case "/union/profile/get": {
                Map<String, Object> union = new LinkedHashMap<>();
                union.put("id", unionId);
                union.put("name", unionName);
                union.put("logo", logo);
                union.put("rate", rate);
                union.put("notice", notice);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("user_id", userId);
                m.put("integral", plain(integral));
                // A merchant with no union id has no union yet.
                m.put("union", unionId == null ? null : union);
                reply.put("msg", "获取成功");
                return m;
            }
            case "/union/profile/set-rate": {
                BigDecimal r = number(s(p, "rate"), "优惠比例格式错误");
                if (r.signum() < 0) throw new Fail(400, "优惠比例要大于0");
                rate = plain(r);
                reply.put("msg", "设置成功");
                return null;
            }
            case "/union/profile/set-notice":
                notice = s(p, "notice");
                reply.put("msg", "设置成功");
                return null;
            case "/union/profile/log-list":
                reply.put("msg", "获取成功");
                return page(records, p, 20);
            case "/union/goods/check-pwd":
                checkPay(p);
                reply.put("msg", "验证成功");
                return null;
            case "/union/point/promotion-v2": {
                checkPay(p);
                BigDecimal total = amount(s(p, "total"));
                User u = users.get(s(p, "user_id"));
                if (u == null) throw new Fail(400, "用户不存在");
                if (integral.compareTo(total) < 0) throw new Fail(400, "积分余额不足");
                integral = integral.subtract(total);
                String by = s(p, "promoter_id");
                record("推广赠送积分：" + u.nickname + (by.isEmpty() ? "" : "（推广员 " + by + "）"), total.negate());
                reply.put("msg", "赠送成功");
                return null;
            }
            case "/union/point/enchashment": {
                // The form asks for the login password (请输入登录密码).
                if (!password.equals(s(p, "password"))) throw new Fail(400, "登录密码错误");
                Withdrawal w = new Withdrawal();
                w.account_belong = need(p, "account_belong", "请输入账户名");
                w.promotion_type = need(p, "promotion_type", "请输入开户银行");
                w.account = need(p, "account", "请输入银行卡号");
                BigDecimal x = amount(s(p, "integral"));
                if (integral.compareTo(x) < 0) throw new Fail(400, "积分余额不足");
                integral = integral.subtract(x);
                w.integral = plain(x);
                w.create_time = LocalDateTime.now().format(TIME);
                withdrawals.add(w);
                record("积分提现", x.negate());
                reply.put("msg", "提现申请已提交");
                return null;
            }
            case "/union/point/get-last-enchashment-info":
                reply.put("msg", "获取成功");
                return withdrawals.isEmpty() ? Map.of() : withdrawals.get(withdrawals.size() - 1);
            case "/union/follow/list-v2": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (User u : page(fans, p, 20)) list.add(Map.of("user", u));
                reply.put("msg", "获取成功");
                return Map.of("count", String.valueOf(fans.size()), "list", list);
            }
            case "/union/classify/list":
                reply.put("msg", "获取成功");
                return page(categories, p, 20);
            case "/union/classify/add": {
                Category c = new Category();
                c.name = categoryName(p, null);
                c.id = id();
                c.status = "1";
                categories.add(c);
                reply.put("msg", "添加成功");
                return Map.of("id", c.id);
            }
            case "/union/classify/put": {
                Category c = category(s(p, "id"));
                String name = categoryName(p, c);
                c.status = status(s(p, "status"));
                c.name = name;
                reply.put("msg", "修改成功");
                return null;
            }
            case "/union/classify/del": {
                List<String> ids = p.getOrDefault("list[]", List.of());
                if (ids.isEmpty()) throw new Fail(400, "请选择要删除的分类");
                List<Category> gone = new ArrayList<>();
                for (String id : ids) gone.add(category(id));
                if (goods.stream().anyMatch(g -> gone.contains(g.classify))) {
                    throw new Fail(400, "分类下还有商品，不能删除");
                }
                categories.removeAll(gone);
                reply.put("msg", "删除成功");
                return null;
            }
            case "/union/classify/put-sort": {
                Category c = category(s(p, "id"));
                int at = (int) number(s(p, "sort_at"), "排序位置有误").longValue();
                categories.remove(c);
                categories.add(Math.max(0, Math.min(at, categories.size())), c);
                reply.put("msg", "排序成功");
                return null;
            }
            case "/union/goods/list":
                reply.put("msg", "获取成功");
                return page(goods, p, 10);
            case "/union/goods/add": {
                Goods g = new Goods();
                fill(g, p);
                g.id = id();
                g.describe = "";
                g.union_id = unionId;
                g.create_time = LocalDateTime.now().format(TIME);
                goods.add(0, g);
                reply.put("msg", "添加成功");
                return Map.of("id", g.id);
            }
            case "/union/goods/put": {
                Goods g = goods(s(p, "goods_id"));
                fill(g, p);
                // A new goods has no on-sale status until the editor's second step sends one.
                if (g.status == null) throw new Fail(1, "商品信息已保存，请设置上架状态");
                reply.put("msg", "保存成功");
                return null;
            }
            case "/union/goods/del":
                goods.remove(goods(s(p, "id")));
                reply.put("msg", "删除成功");
                return null;
            case "/union/goods/get-unit":
                reply.put("msg", "获取成功");
                return units;
            case "/union/goods/add-goods-img": {
                // One cover per goods: a new one replaces the old.
                Goods g = goods(s(p, "goods_id"));
                Image i = img(need(p, "src", "请上传图片"));
                g.imgs.clear();
                g.imgs.add(i);
                reply.put("msg", "上传成功");
                return i;
            }
            case "/union/goods/add-goods-de-img": {
                Image i = img(need(p, "src", "请上传图片"));
                goods(s(p, "goods_id")).describeImgs.add(i);
                reply.put("msg", "上传成功");
                return i;
            }
            case "/union/goods/del-goods-img":
                removeImage(goods(s(p, "goods_id")).imgs, s(p, "id"));
                reply.put("msg", "删除成功");
                return null;
            case "/union/goods/del-goods-de-img":
                removeImage(goods(s(p, "goods_id")).describeImgs, s(p, "id"));
                reply.put("msg", "删除成功");
                return null;
            case "/tools/upload-img": {
                if (file == null || file.length == 0) throw new Fail(400, "请选择图片");
                String ext = fileName != null && fileName.matches("(?i).*\\.(png|jpe?g|gif|webp)")
                        ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
                String path2 = "/uploads/" + id() + ext;
                files.put(path2, file);
                reply.put("msg", "上传成功");
                return Map.of("src", baseUrl() + path2);
            }
            case "/union/promoter/list": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("sub", sub);
                m.put("count", String.valueOf(promoters.size()));
                m.put("list", page(promoters, p, 10));
                reply.put("msg", "获取成功");
                return m;
            }
            case "/union/promoter/add": {
                User u = users.get(need(p, "user_id", "请输入推广员ID"));
                if (u == null) throw new Fail(400, "用户不存在");
                if (promoter(u.user_id) != null) throw new Fail(400, "该用户已是推广员");
                Promoter pr = new Promoter();
                pr.user_id = u.user_id;
                pr.user = u;
                pr.created_at = LocalDateTime.now().format(TIME);
                promoters.add(0, pr);
                reply.put("msg", "添加成功");
                return null;
            }
            case "/union/promoter/remove": {
                Promoter pr = promoter(s(p, "user_id"));
                if (pr == null) throw new Fail(400, "该用户不是推广员");
                promoters.remove(pr);
                reply.put("msg", "删除成功");
                return null;
            }
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    // ---- rules shared by several paths

    private void checkPay(Map<String, List<String>> p) {
        if (!payPassword.equals(s(p, "password"))) throw new Fail(400, "支付密码错误");
    }

    private void record(String title, BigDecimal n) {
        Record r = new Record();
        r.title = title;
        r.create_time = LocalDateTime.now().format(TIME);
        r.status = "1";
        r.integral = plain(n);
        records.add(0, r);
    }

    private String categoryName(Map<String, List<String>> p, Category self) {
        String name = need(p, "name", "请输入分类名称");
        for (Category c : categories) {
            if (c != self && c.name.equals(name)) throw new Fail(400, "分类名称已存在");
        }
        return name;
    }

    private Category category(String id) {
        for (Category c : categories) if (c.id.equals(id)) return c;
        throw new Fail(400, "分类不存在");
    }

    private Goods goods(String id) {
        for (Goods g : goods) if (g.id.equals(id)) return g;
        throw new Fail(400, "商品不存在");
    }

    private Promoter promoter(String userId) {
        for (Promoter pr : promoters) if (pr.user_id.equals(userId)) return pr;
        return null;
    }

    /** Checks every field first, then writes them, so a refused request changes nothing. */
    private void fill(Goods g, Map<String, List<String>> p) {
        String title = need(p, "title", "请输入商品名称");
        BigDecimal price = number(s(p, "price"), "商品价格有误");
        if (price.signum() < 0) throw new Fail(400, "商品价格有误");
        Category c = category(s(p, "classify_id"));
        String stock = s(p, "stock").isEmpty() ? "0" : plain(number(s(p, "stock"), "库存有误"));
        String unit = need(p, "unit", "请选择商品单位");
        String status = p.containsKey("status") ? status(s(p, "status")) : g.status;
        g.title = title;
        g.price = plain(price);
        g.classify = c;
        g.classify_id = c.id;
        g.stock = stock;
        g.unit = unit;
        g.status = status;
    }

    private static void removeImage(List<Image> list, String id) {
        if (!list.removeIf(i -> i.id.equals(id))) throw new Fail(400, "图片不存在");
    }

    private static String status(String v) {
        if (!v.equals("0") && !v.equals("1")) throw new Fail(400, "状态有误");
        return v;
    }

    private Image img(String url) {
        Image i = new Image();
        i.id = id();
        i.image = url;
        return i;
    }

    /** A 64×64 PNG of one colour, stored and served like an upload; returns its URL. */
    private String image(int rgb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String path = "/uploads/" + id() + ".png";
        files.put(path, out.toByteArray());
        return baseUrl() + path;
    }

    // ---- small helpers

    private String id() { return String.valueOf(++seq); }

    private static String ago(int hours) { return LocalDateTime.now().minusHours(hours).format(TIME); }

    private static String plain(BigDecimal n) { return n.stripTrailingZeros().toPlainString(); }

    private static String s(Map<String, List<String>> p, String key) {
        List<String> v = p.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private static String need(Map<String, List<String>> p, String key, String msg) {
        String v = s(p, key).trim();
        if (v.isEmpty()) throw new Fail(400, msg);
        return v;
    }

    private static BigDecimal number(String v, String msg) {
        try {
            return new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, msg);
        }
    }

    /** A positive number of points. */
    private static BigDecimal amount(String v) {
        BigDecimal n = number(v, "积分数量有误");
        if (n.signum() <= 0) throw new Fail(400, "积分数量有误");
        return n;
    }

    /** One page of a list by the params page (from 1) and limit (or the screen's page size). */
    private static <T> List<T> page(List<T> all, Map<String, List<String>> p, int size) {
        int page = s(p, "page").isEmpty() ? 1 : Math.max(1, number(s(p, "page"), "页码有误").intValue());
        int limit = s(p, "limit").isEmpty() ? size : Math.max(1, number(s(p, "limit"), "每页条数有误").intValue());
        int from = Math.min(all.size(), (page - 1) * limit);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    private static void form(String text, Map<String, List<String>> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            p.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** Puts the text parts into p; returns the first file part's bytes and its file name in name[0]. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, List<String>> p, String[] name) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String field = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                if (file == null) {
                    file = content;
                    name[0] = fileName;
                }
            } else if (field != null) {
                p.computeIfAbsent(field, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }
}
