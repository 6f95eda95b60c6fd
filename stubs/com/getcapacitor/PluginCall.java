/* Stands in for Capacitor's Android library, which no registry reachable here serves. */
package com.getcapacitor;

import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

public class PluginCall {
    private final JSONObject options;
    final CompletableFuture<JSObject> result = new CompletableFuture<>();

    PluginCall(JSONObject options) {
        this.options = options;
    }

    public String getString(String name) {
        return getString(name, null);
    }

    public String getString(String name, String defaultValue) {
        Object v = options.opt(name);
        return v instanceof String ? (String) v : defaultValue;
    }

    public void resolve(JSObject data) {
        // This only completes the future, whereas Capacitor sends the data back to the web layer.
        result.complete(data);
    }
}
