package com.brineria.xgnyydc.application;

import android.content.Context;

/** The app's crash handler, installed by BaseApplication. */
public class CrashHandler extends CrashHandlerBase {
    public CrashHandler(Context context) {
        super(context);
    }
}
