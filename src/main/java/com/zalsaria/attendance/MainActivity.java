/*
 * Starts the Capacitor bridge activity with the MgecNet plugin registered.
 */
package com.zalsaria.attendance;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, which creates the bridge.
        registerPlugin(MgecNetPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
