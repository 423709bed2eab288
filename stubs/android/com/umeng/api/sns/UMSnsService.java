// Stand-in for the Umeng SNS sharing SDK: accounts are set by tests, shares are kept in memory, no network.
package com.umeng.api.sns;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public class UMSnsService {

	public enum SHARE_TO {
		SINA
	}

	private static final Map<SHARE_TO, String> m_authinfo = new EnumMap<SHARE_TO, String>(SHARE_TO.class);
	private static String m_lastcontent = null;
	private static byte[] m_lastpicture = null;

	private UMSnsService() {
	}

	/** The user id bound for the platform, or null when none was set. */
	public static String getUserAuthinfo(Context context, SHARE_TO platform) {
		synchronized (m_authinfo) {
			return m_authinfo.get(platform);
		}
	}

	/** For tests: binds a user id to the platform; null unbinds it. */
	public static void setUserAuthinfo(SHARE_TO platform, String uid) {
		synchronized (m_authinfo) {
			if (uid == null)
				m_authinfo.remove(platform);
			else
				m_authinfo.put(platform, uid);
		}
	}

	/** Keeps the shared content and picture; the listener (callers pass null) is never called. */
	public static synchronized void shareToSina(Context context, byte[] picture, String content, Object listener) {
		m_lastpicture = picture;
		m_lastcontent = content;
	}

	/** For tests: the content of the last share, or null. */
	public static synchronized String getLastSharedContent() {
		return m_lastcontent;
	}

	/** For tests: the picture of the last share, or null. */
	public static synchronized byte[] getLastSharedPicture() {
		return m_lastpicture;
	}
}
