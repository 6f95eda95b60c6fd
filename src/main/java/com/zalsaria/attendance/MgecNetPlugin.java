/*
 * Gives the web layer a plain-text POST helper and a string key-value store held in private shared
 * preferences. post reads url and body, then runs the request on one background thread, so the UI
 * thread never blocks. The promise always resolves with a text field holding either the server's
 * reply or a small JSON error object. It never rejects. The pref methods treat a missing key as a
 * no-op or an empty value, so callers cannot tell an absent key from an empty one.
 */
package com.zalsaria.attendance;

import android.content.Context;
import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@CapacitorPlugin(name = "MgecNet")
public class MgecNetPlugin extends Plugin {

    /**
     * One worker thread means concurrent post calls run one at a time, in arrival order.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    @PluginMethod
    public void post(PluginCall call) {
        final String url = call.getString("url");
        // Body defaults to empty, so a call without one sends a zero-byte POST.
        final String body = call.getString("body", "");
        pool.execute(() -> {
            String text = httpPost(url, body);
            JSObject r = new JSObject();
            r.put("text", text);
            call.resolve(r);
        });
    }

    // Sends the body as a plain-text POST; returns the response body, or a JSON error string on failure.
    private String httpPost(String urlStr, String body) {
        HttpURLConnection c = null;
        try {
            URL url = new URL(urlStr);
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/plain;charset=utf-8");
            c.setConnectTimeout(20000);
            c.setReadTimeout(60000);
            c.setDoOutput(true);

            byte[] b = body.getBytes("UTF-8");
            // Length is counted in bytes, not chars, so a two-letter Arabic string declares four.
            c.setFixedLengthStreamingMode(b.length);
            OutputStream os = c.getOutputStream();
            os.write(b);
            os.close();

            int code = c.getResponseCode();
            // Statuses of 400 and above are read from the error stream; for example, a 500 with no
            // body yields msg "http 500".
            if (code >= 400) {
                InputStream es = c.getErrorStream();
                return es == null ? "{\"ok\":\"ERR\",\"msg\":\"http " + code + "\"}" : readAll(es);
            }
            InputStream is = c.getInputStream();
            return is == null ? "{\"ok\":\"ERR\",\"msg\":\"http " + code + "\"}" : readAll(is);
        } catch (Exception e) {
            // Null or malformed URLs, connection failures and timeouts all collapse into this one
            // message.
            return "{\"ok\":\"ERR\",\"msg\":\"net\"}";
        } finally {
            if (c != null) c.disconnect();
        }
    }

    private String readAll(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
        is.close();
        return out.toString("UTF-8");
    }

    // إعدادات مستمرة بين إطلاقات التطبيق.
    private SharedPreferences prefs() {
        return getContext().getSharedPreferences("mgec_store", Context.MODE_PRIVATE);
    }

    @PluginMethod
    public void prefSet(PluginCall call) {
        String k = call.getString("key");
        String v = call.getString("value", "");
        // A null key stores nothing but still resolves successfully.
        if (k != null) prefs().edit().putString(k, v == null ? "" : v).apply();
        call.resolve(new JSObject());
    }

    @PluginMethod
    public void prefGet(PluginCall call) {
        String k = call.getString("key");
        String v = (k != null) ? prefs().getString(k, "") : "";
        JSObject r = new JSObject();
        r.put("value", v == null ? "" : v);
        call.resolve(r);
    }

    @PluginMethod
    public void prefRemove(PluginCall call) {
        String k = call.getString("key");
        if (k != null) prefs().edit().remove(k).apply();
        call.resolve(new JSObject());
    }
}
