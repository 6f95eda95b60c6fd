/* Stands in for Capacitor's Android library, which no registry reachable here serves. */
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> c : pluginClasses) {
            try {
                Plugin p = c.getDeclaredConstructor().newInstance();
                p.context = this;
                plugins.put(c.getAnnotation(CapacitorPlugin.class).name(), p);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The web layer's call entry: runs a plugin's @PluginMethod with JSON options; the future holds what it resolves. */
    public Future<JSObject> call(String pluginName, String methodName, String options) throws Exception {
        Plugin p = plugins.get(pluginName);
        if (p == null) throw new NoSuchMethodException(pluginName);
        Method m = p.getClass().getMethod(methodName, PluginCall.class);
        if (!m.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
        PluginCall call = new PluginCall(new JSONObject(options));
        // The plugin method runs at once on the calling thread, unlike Capacitor, which queues
        // plugin calls onto its own background thread.
        m.invoke(p, call);
        return call.result;
    }
}
