/*
 * Replaces Robolectric's shadows for the activity group, tab and tab-spec classes with ones that
 * override nothing, so the framework's own code hosts tab children. The activity shadow also falls
 * back to the real parent field. The sdk-sandbox check is made to answer false.
 */
package com.evrelin.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own shadows replace ActivityGroup, TabActivity, TabHost and
 * TabSpec, so the tab children would never start. These empty shadows let the framework's real
 * code host them, as a phone does. Registered in robolectric.properties.
 */
public class HostShadows {

	/** Robolectric's getParent() answers only what setParent() gave it; a tab child has its group as parent. */
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			// When setParent was never called, the parent comes from the framework's mParent
			// field, which the real ActivityGroup code sets on the child.
			return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ActivityShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(SdkSandboxActivityAuthority.class)
	public static class SdkSandboxActivityAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent is treated as an ordinary activity start, never a sandbox one.
			return false;
		}
	}
}
