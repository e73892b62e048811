// Stand-in for the Baidu map SDK's initializer: no map engine is loaded here; the application context is kept.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
