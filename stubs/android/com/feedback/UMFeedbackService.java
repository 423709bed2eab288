// Stand-in for the Umeng feedback SDK: no reply is ever fetched; opening the feedback screen is only counted.
package com.feedback;

import android.content.Context;

public class UMFeedbackService {

	private static volatile int m_opencount = 0;

	private UMFeedbackService() {
	}

	/** No replies arrive, so nothing is ever announced. */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	/** Starts no activity; only counts the call. */
	public static synchronized void openUmengFeedbackSDK(Context context) {
		m_opencount++;
	}

	/** For tests: how many times openUmengFeedbackSDK was called. */
	public static int getOpenCount() {
		return m_opencount;
	}
}
