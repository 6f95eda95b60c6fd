/*
 * Robolectric tests that launch MainActivity through the package's launcher intent and then drive
 * its "MgecNet" plugin through the bridge's call entry, as the web layer would, waiting up to 30
 * seconds for each resolved result. A local HttpServer is started fresh on a free port before each
 * test and stopped after it. It echoes requests at /echo, answers 400 at /bad and answers 500 with
 * no body on any other path, so post can be checked for body encoding, error text and network
 * failure. The preference tests check that a value set through one activity is read back by a new
 * one, and that a missing or removed key reads as an empty string.
 */
package com.zalsaria.attendance;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.getcapacitor.JSObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the web layer: each job goes through MainActivity's bridge, as a call to "MgecNet". */
@RunWith(RobolectricTestRunner.class)
public class MgecNetPluginTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so base is built from the bound address once
        // the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            int code = path.equals("/echo") ? 200 : path.equals("/bad") ? 400 : 500;
            // The echo reply is the request's Content-Type, its byte count and its text; the
            // Arabic word "مرحبا" has five letters of two UTF-8 bytes each, which gives the 10 the
            // test expects.
            byte[] out = (code == 200 ? ex.getRequestHeaders().getFirst("Content-Type") + " " + in.length + " "
                    + new String(in, StandardCharsets.UTF_8) : "bad input").getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends the 500 status with no body, which is why nothing is written
            // for that case.
            ex.sendResponseHeaders(code, code == 500 ? -1 : out.length);
            if (code != 500) ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalsaria.attendance");
        // Checks that the manifest's launcher entry resolves to MainActivity before the activity
        // is built from that intent.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static JSObject call(MainActivity app, String method, String options) throws Exception {
        return app.call("MgecNet", method, options).get(30, TimeUnit.SECONDS);
    }

    @Test
    public void launcherStartsMainActivityWithMgecNet() throws Exception {
        assertEquals("", call(launch(), "prefGet", "{\"key\":\"none\"}").getString("value"));
    }

    @Test
    public void postSendsUtf8TextAndReturnsTheReply() throws Exception {
        MainActivity app = launch();
        assertEquals("text/plain;charset=utf-8 10 مرحبا",
                call(app, "post", "{\"url\":\"" + base + "/echo\",\"body\":\"مرحبا\"}").getString("text"));
        assertEquals("text/plain;charset=utf-8 0 ", call(app, "post", "{\"url\":\"" + base + "/echo\"}").getString("text"));
    }

    @Test
    public void postErrorsResolveAsText() throws Exception {
        MainActivity app = launch();
        assertEquals("bad input", call(app, "post", "{\"url\":\"" + base + "/bad\"}").getString("text"));
        assertEquals("{\"ok\":\"ERR\",\"msg\":\"http 500\"}",
                call(app, "post", "{\"url\":\"" + base + "/down\"}").getString("text"));
        // With empty options there is no url, and the plugin still resolves, with a "net" error as
        // its text rather than failing the call.
        assertEquals("{\"ok\":\"ERR\",\"msg\":\"net\"}", call(app, "post", "{}").getString("text"));
    }

    @Test
    public void storeOutlastsTheActivity() throws Exception {
        call(launch(), "prefSet", "{\"key\":\"user\",\"value\":\"سارة\"}");
        // A second launch builds a new activity, so this read can succeed only from storage that
        // outlives the first activity.
        MainActivity again = launch();
        assertEquals("سارة", call(again, "prefGet", "{\"key\":\"user\"}").getString("value"));
        call(again, "prefRemove", "{\"key\":\"user\"}");
        assertEquals("", call(again, "prefGet", "{\"key\":\"user\"}").getString("value"));
    }
}
