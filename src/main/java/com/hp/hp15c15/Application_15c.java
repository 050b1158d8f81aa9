/*
 * Stores the app's private files directory path in a static field when the application starts.
 */
package com.hp.hp15c15;

import android.app.Application;

public class Application_15c extends Application {

    public static String filesPath;

    @Override
    public void onCreate() {
        super.onCreate();
        filesPath = this.getFilesDir().toString();
    }
}
