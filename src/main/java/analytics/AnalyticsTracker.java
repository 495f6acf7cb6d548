/*
 * Keeps one shared tracker object bound to one of two account strings and hands it page paths.
 * trackPageView does nothing until startDefaultTracking has created a tracker. When a non-empty
 * action is given it switches to the secondary account, restarting the tracker if the account
 * changed. It then builds a path from the app package name, the URL and the action, and calls
 * dispatchPending.
 */
package analytics;

import com.google.android.apps.analytics.j;

import kairo.android.ui.IApplication;

public final class AnalyticsTracker {
	private static j tracker;
	private static String defaultAccount = "UA-00000000-2";
	private static String secondaryAccount = "UA-00000000-1";
	private static String currentAccount;
	
	public static void startDefaultTracking() {
		startTracking(defaultAccount);
	}
	private static void startTracking(String account) {
		if(tracker != null )
			stopTracking();
		
		tracker = j.a();
		tracker.a(account, IApplication.getInstance());
		currentAccount = account;
	}
	
	protected static void trackPageView(String url, String action) {
		if (tracker != null) {
			IApplication app = IApplication.getInstance();
			
			String account = defaultAccount;
			
			boolean secondary = false;
			if (action != null && action.length() > 0) {
				secondary = true;
				account = secondaryAccount;
			}
			
			// startTracking stops any existing tracker first, so an account switch replaces the
			// shared tracker and currentAccount together.
			if( currentAccount == null || !currentAccount.equals(account) ) {
				startTracking(account);
			}
			
			if (url == null) {
				url = "";
			} 
			if (!url.startsWith("/")) {
				url = "/" + url;
			}
			String txt = "/" + app.getPackageName() + url;
			
			if (secondary == true) {
				tracker.b(action);
				txt += "/" + action;
			}
			tracker.a(txt);
			
			dispatchPending();
		}
	}
	
	public static void stopTracking() {
		if (tracker != null) {
			tracker.d();
		}
		tracker = null;
		currentAccount = null;
	}

	public static void dispatchPending() {
		if (tracker != null) {
			tracker.b();
		}
	}
}
