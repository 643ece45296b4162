package com.lorvevik.hidewhats;

import android.content.Context;

public class AppUtils {

    // The label the launcher shows for the app.
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
