/*
 * Sends one POST to a server that replies with JSON {code, msg, data}, and hands the outcome to an
 * HttpCallback on the main thread. A caller chains url, params or files, and callback on a fresh
 * instance. It then calls execute for a URL-encoded form or upload for multipart. callback must be
 * set first, since post calls it without a null check. Both paths run send, which writes the body,
 * reads and parses the reply, and passes code, msg and data to post.
 */
package com.torlezo.merchant.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 网络请求：表单 POST 或文件上传，回复 {code, msg, data}
 * <p>
 * The system property merchant.server (e.g. http://127.0.0.1:8080), when set, takes the place of
 * each URL's scheme, host and port.
 */
public class HttpRequest {

    /**
     * Bound to the main looper, so callbacks run on the UI thread even though send runs on a
     * background thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;
    /**
     * Both maps start empty, so a request without params sends an empty form, and an upload
     * without files sends only text parts.
     */
    private HashMap<String, Object> params = new HashMap<>();
    private HashMap<String, File> files = new HashMap<>();
    private HttpCallback callback;

    /**
     * A new request on every call, so chains running at once keep their own url, params and
     * callback.
     */
    public static HttpRequest getInstance() {
        return new HttpRequest();
    }

    /**
     * Kept for the chain's form; the request needs no context.
     */
    public HttpRequest with(Context context) {
        return this;
    }

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest params(HashMap<String, Object> params) {
        this.params = params;
        return this;
    }

    public HttpRequest files(HashMap<String, File> files) {
        this.files = files;
        return this;
    }

    public HttpRequest callback(HttpCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 表单 POST；async 为 true 时在后台线程发送（every caller passes true）
     */
    public void execute(boolean async) {
        // With async false the network call runs on the caller's thread, but the callbacks still
        // arrive later through MAIN.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                send(false);
            }
        };
        if (async) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    /**
     * multipart POST of the files, with the params as text parts, in a background thread
     */
    public void upload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(true);
            }
        }).start();
    }

    private void send(boolean multipart) {
        String body;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
            // Allows 15 s to connect and 30 s to read. A timeout is an IOException and reaches the
            // callback as code -1.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (multipart) {
                writeMultipart(conn);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(encodeForm().getBytes("UTF-8"));
                out.close();
            }
            // For status 400 or above the error body is read, so a server's JSON error still
            // yields its own code and msg. Without an error body, getInputStream throws and the
            // result is code -1.
            InputStream in = conn.getResponseCode() >= 400 && conn.getErrorStream() != null
                    ? conn.getErrorStream() : conn.getInputStream();
            body = read(in);
            conn.disconnect();
        } catch (IOException e) {
            post(-1, String.valueOf(e.getMessage()), null);
            return;
        }
        try {
            JSONObject reply = new JSONObject(body);
            // A missing data and a JSON null both become "". An object or array becomes its JSON
            // text: {"code":0,"msg":"ok","data":{"id":"3"}} gives onSuccess with msg ok and data
            // {"id":"3"}. A string data is passed without quotes.
            Object data = reply.opt("data");
            // getInt throws when code is missing or not numeric, which lands in the catch below as
            // code -1.
            post(reply.getInt("code"), reply.optString("msg"),
                    data == null || data == JSONObject.NULL ? "" : data.toString());
        } catch (Exception e) {
            // Also covers a body that is not JSON at all, such as an HTML error page.
            post(-1, "bad reply: " + e.getMessage(), null);
        }
    }

    /**
     * onFinish first, then onSuccess for code 0 or onError otherwise, on the main thread
     */
    private void post(final int code, final String msg, final String data) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
                if (code == 0) {
                    callback.onSuccess(msg, data);
                } else {
                    callback.onError(code, msg);
                }
            }
        });
    }

    private static String resolve(String url) throws IOException {
        String server = System.getProperty("merchant.server");
        if (TextUtils.isEmpty(server)) return url;
        URL target = new URL(server);
        return new URL(target.getProtocol(), target.getHost(), target.getPort(), new URL(url).getFile()).toString();
    }

    private String encodeForm() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Example: params {a: "x y", b: 2} give a=x+y&b=2, in the HashMap's iteration order. A
            // null value is sent as the text null.
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return form.toString();
    }

    private void writeMultipart(HttpURLConnection conn) throws IOException {
        String boundary = "----" + UUID.randomUUID();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            // The type is guessed from the file name's extension, so a .jpg gives image/jpeg;
            // unknown names fall back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary ends in two dashes; without it the server cannot tell that the last
        // part is complete.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The whole body is held in memory and decoded as UTF-8, whatever charset the server
        // declares.
        return bytes.toString("UTF-8");
    }
}
