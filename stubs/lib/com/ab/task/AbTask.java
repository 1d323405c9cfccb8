/*
 * Stand-in for AndBase's AbTask, written from this app's calls (CompleteDataActivity):
 * execute(item) runs the item's listener get() on a background thread, then its update() on the
 * main thread.
 */
package com.ab.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AbTask {

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AbTask");
			t.setDaemon(true);
			return t;
		}
	});

	public AbTask() {
	}

	public void execute(AbTaskItem item) {
		final AbTaskListener listener = item.getListener();
		if (listener == null) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				listener.get();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.update();
					}
				});
			}
		});
	}
}
