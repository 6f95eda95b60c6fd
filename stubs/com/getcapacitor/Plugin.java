/* Stands in for Capacitor's Android library, which no registry reachable here serves. */
package com.getcapacitor;

import android.content.Context;

public class Plugin {
    Context context;

    public Context getContext() {
        return context;
    }
}
