/*
 * Robolectric tests for the options menu, the settings and about pages, and the quit question. The
 * menu tests build a RoboMenu for a hosted activity, fill it through onCreateOptionsMenu and
 * select its items directly. assertHelpPage clicks an entry, builds HelpActivity from the intent
 * that the click started, and checks the title, the loaded asset URL and that the asset exists.
 * The quit question is answered negatively through cancelQuitQuestion, which also resets the
 * dialog shadow so that the next check sees a new dialog.
 */
package com.evrelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrelin.R;
import com.evrelin.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options menu, the settings and about pages opening the help pages, and the quit question. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

	@Before
	public void setUp() {
		// Runs before each test, ahead of building main_activity.
		Host.server();
	}

	@Test
	public void menuOpensSettings() {
		main_activity main = Robolectric.buildActivity(main_activity.class).setup().get();
		// The nearby tab is the one showing after start, so its activity owns the options menu.
		Activity around = main.getCurrentActivity();
		RoboMenu menu = new RoboMenu(around);
		// onCreateOptionsMenu must return true for the menu to be shown; it fills two items, 设置
		// then 退出.
		assertTrue(around.onCreateOptionsMenu(menu));
		assertEquals(2, menu.size());
		assertEquals("设置", menu.getItem(0).getTitle().toString());
		assertEquals("退出", menu.getItem(1).getTitle().toString());
		// Item 0 starts SettingActivity; next() takes that intent off the queue.
		around.onOptionsItemSelected(menu.getItem(0));
		assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
		// The address form is built with only a "type" extra; selecting the same settings item
		// there must also open settings.
		Activity form = Robolectric.buildActivity(addmodifyaddressActivity.class,
				new Intent().putExtra("type", "add")).setup().get();
		form.onOptionsItemSelected(menu.getItem(0));
		assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void settingsAndTermsOpenTheirHelpPages() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each assertHelpPage takes the next started intent, so these run one click at a time.
		assertHelpPage(setting, R.id.about_tv, "关于软件", "about.html");
		assertHelpPage(setting, R.id.spec_tv, "免责说明", "spec.html");
		assertHelpPage(setting, R.id.help_tv, "帮助", "help.html");
		setting.findViewById(R.id.setting_back).performClick();
		// The back view only finishes the settings page and starts nothing.
		assertTrue(setting.isFinishing());

		main_activity main = Robolectric.buildActivity(main_activity.class).setup().get();
		// radio_button4 switches the hosted tab to AboutUsActivity, whose service-terms entry
		// opens the same spec.html page as 免责说明.
		main.findViewById(R.id.radio_button4).performClick();
		assertTrue(main.getCurrentActivity() instanceof AboutUsActivity);
		assertHelpPage(main.getCurrentActivity(), R.id.view_service_bt, "服务条款", "spec.html");
	}

	@Test
	public void quitAsksAndCancelKeepsTheApp() {
		main_activity main = Robolectric.buildActivity(main_activity.class).setup().get();
		Activity around = main.getCurrentActivity();
		// Both the down and the up event are sent, making a complete back press, which shows the
		// quit question.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		cancelQuitQuestion();
		RoboMenu menu = new RoboMenu(around);
		around.onCreateOptionsMenu(menu);
		// Item 1, 退出, must show the same question.
		around.onOptionsItemSelected(menu.getItem(1));
		cancelQuitQuestion();
		// After cancelling both ways, neither the host nor the tab is finishing.
		assertFalse(main.isFinishing() || around.isFinishing());
	}

	private static void cancelQuitQuestion() {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must be showing before it is answered; the negative button has to close it.
		assertTrue(question.isShowing());
		assertEquals("确定要退出吗？", shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The button's listener runs from the main looper, so it is idled before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(question.isShowing());
		// Clears the shadow's latest dialog, so the second check cannot pass on the first dialog.
		ShadowAlertDialog.reset();
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertHelpPage(Activity from, int entry, String title, String page) throws Exception {
		from.findViewById(entry).performClick();
		// HelpActivity is built from the intent the click started, so its title and page come from
		// that intent's extras.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next()).setup().get();
		assertEquals(title, ((TextView) help.findViewById(R.id.helptitle)).getText().toString());
		assertEquals("file:///android_asset/" + page, shadowOf((WebView) help.findViewById(R.id.help_contents)).getLastLoadedUrl());
		// A non-empty asset proves the page the URL names really ships with the app.
		assertTrue(help.getAssets().open(page).available() > 0);
	}
}
