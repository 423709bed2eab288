package com.evrelin;

import android.os.Looper;

public class InitRunnable implements Runnable {
	private WhaleApplication application;

	public InitRunnable(WhaleApplication application) {
		this.application = application;
	}

	@Override
	public void run() {
		Looper.prepare();
		// loop() blocks until this thread's looper quits, so registerUser runs only after that.
		Looper.loop();
		application.registerUser();
	}

}
