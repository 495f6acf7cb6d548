// Stand-in for the analytics service class com.google.android.apps.analytics.j, written from this game's calls.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * A plain page-view tracker: a(account, context) starts a session, a(path) and b(action) queue hits, b() dispatches
 * the queued hits (to the log: this stand-in sends nothing over the network), d() stops the session.
 */
public class j {

    private static final String TAG = "analytics";
    private static j instance;

    private final ArrayList<String> pending = new ArrayList<String>();
    private String account;
    private String packageName;

    /** The tracker. */
    public static synchronized j a() {
        if (instance == null) {
            instance = new j();
        }
        return instance;
    }

    /** Starts a session for account. */
    public synchronized void a(String account, Context context) {
        this.account = account;
        this.packageName = context != null ? context.getPackageName() : null;
        pending.clear();
    }

    /** Queues a page view of path. */
    public synchronized void a(String path) {
        if (account != null) {
            pending.add("page " + path);
        }
    }

    /** Queues an event for action. */
    public synchronized void b(String action) {
        if (account != null) {
            pending.add("event " + action);
        }
    }

    /** Sends the queued hits. */
    public synchronized void b() {
        for (String hit : pending) {
            Log.i(TAG, account + " " + packageName + " " + hit);
        }
        pending.clear();
    }

    /** Stops the session; hits not yet sent are dropped. */
    public synchronized void d() {
        account = null;
        packageName = null;
        pending.clear();
    }
}
