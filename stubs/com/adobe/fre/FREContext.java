// Stand-in for the AIR runtime's Java API (com.adobe.fre): the runtime is not on these machines.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A context an extension made: its functions by name, and the status events it dispatches, which
 * the host reads in order with nextStatusEvent.
 */
public abstract class FREContext {
	/** One status event: its code and its level. */
	public static final class StatusEvent {
		public final String code;
		public final String level;

		StatusEvent(String code, String level) {
			this.code = code;
			this.level = level;
		}
	}

	private final LinkedBlockingQueue<StatusEvent> events = new LinkedBlockingQueue<StatusEvent>();
	private Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/**
	 * Queued here for nextStatusEvent; AIR delivers it to the ActionScript side as an event.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		events.add(new StatusEvent(code, level));
	}

	/** The next event dispatched, waiting for it up to timeoutMillis; null when none came. */
	public StatusEvent nextStatusEvent(long timeoutMillis) throws InterruptedException {
		return events.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
