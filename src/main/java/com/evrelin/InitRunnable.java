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
		application.registerUser();
		// Nothing else is posted to this looper: it quits at once, so loop() returns and the
		// thread ends.
		Looper.myLooper().quit();
		Looper.loop();
	}

}
