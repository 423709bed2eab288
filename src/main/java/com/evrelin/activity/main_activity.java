/*
 * Hosts four activity screens as tabs in a TabActivity, switched by a RadioGroup whose checked
 * button is mapped to a tab tag. On creation it builds the tabs, selects the first, and prepares a
 * hidden red badge. It then starts a background query that stores the user's unprocessed order
 * count and, when a Sina account is authorised, links it to the user. The badge shows that count.
 * The back key is intercepted to ask before quitting, and quitting closes the database service and
 * calls the application's exit. A new intent with tabtoswitch set to "myorder" checks the second
 * radio and asks the orders screen to refresh.
 */
package com.evrelin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.evrelin.DbServiceInstance;
import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.entity.Response;
import com.evrelin.entity.UserProfile;
import com.evrelin.util.async.ActivityUtils;
import com.evrelin.util.async.Callback;
import com.evrelin.widget.BadgeView;
import com.umeng.api.sns.UMSnsService;

import java.util.concurrent.Callable;

/**
 * 主界面, 底部radio切换tab.
 */
public class main_activity extends TabActivity implements
        RadioGroup.OnCheckedChangeListener {
    /** radiogroup */
    private RadioGroup group;
    /** tabhost. */
    private TabHost tabHost;

    /** 未处理订单数badge. */
    private BadgeView OrderRadioBadge = null;

    /** tab tag. */
    public static final String TAB_ITEM_1 = "tabItem1";
    /** tab tag. */
    public static final String TAB_ITEM_2 = "tabItem2";
    /** tab tag. */
    public static final String TAB_ITEM_3 = "tabItem3";
    /** tab tag. */
    public static final String TAB_ITEM_4 = "tabItem4";
    /** tab tag. */
    public static final String TAB_ITEM_5 = "tabItem5";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        group = (RadioGroup) findViewById(R.id.main_radio);
        // The listener is attached before the first radio is checked below, so rb.setChecked(true)
        // goes through onCheckedChanged and selects tab 1 the same way a tap would. tabHost is
        // assigned before that call, which onCheckedChanged needs.
        group.setOnCheckedChangeListener(this);

        tabHost = getTabHost();
        TabHost.TabSpec tab1 = tabHost.newTabSpec(TAB_ITEM_1);
        TabHost.TabSpec tab2 = tabHost.newTabSpec(TAB_ITEM_2);
        TabHost.TabSpec tab3 = tabHost.newTabSpec(TAB_ITEM_3);
        TabHost.TabSpec tab4 = tabHost.newTabSpec(TAB_ITEM_4);

        // Each indicator is just its tag string; tabs are chosen by tag from onCheckedChanged.
        tab1.setIndicator(TAB_ITEM_1).setContent(
                new Intent(main_activity.this, AroundActivity.class));
        tab2.setIndicator(TAB_ITEM_2).setContent(
                new Intent(main_activity.this, MyOrderActivity.class));
        tab3.setIndicator(TAB_ITEM_3).setContent(
                new Intent(main_activity.this, PersonCenterActivity.class));
        tab4.setIndicator(TAB_ITEM_4).setContent(
                new Intent(main_activity.this, AboutUsActivity.class));

        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
        tabHost.addTab(tab3);
        tabHost.addTab(tab4);
        RadioButton rb = (RadioButton) findViewById(R.id.radio_button1);
        rb.setChecked(true);

        LinearLayout badgell = (LinearLayout) findViewById(R.id.ll_orderbadge);
        // The badge is attached to the ll_orderbadge layout and starts empty and hidden until the
        // background query reports a count.
        OrderRadioBadge = new BadgeView(this, badgell);
        OrderRadioBadge.setText("");
        OrderRadioBadge.setBadgeBackgroundColor(Color.RED);
        OrderRadioBadge.setTextSize(12);
        OrderRadioBadge.hide();

        //查询未处理订单数，尝试关联用户和sina id.
        TryAssociateSNS();
    }


    /**
     * called when new intent happen.
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        //tabtoswitch, myorder.
        if (intent != null) {

            // Only the value "myorder" is acted on; a missing extra or any other value leaves the
            // current tab unchanged.
            String tabtoswitch = intent.getStringExtra("tabtoswitch");
            if (tabtoswitch != null && tabtoswitch.equals("myorder")) {
                RadioButton myorderradio = (RadioButton) findViewById(R.id.radio_button2);
                if (myorderradio != null) {
                    // Checking this radio fires onCheckedChanged, which switches to tab 2 before
                    // getCurrentActivity is read. That ordering lets the instanceof test find the
                    // orders screen, which is then told SwitchOrderTypeAndRefresh(0).
                    myorderradio.setChecked(true);
                    Activity curract = super.getCurrentActivity();
                    if (curract != null && curract instanceof MyOrderActivity) {
                        MyOrderActivity myorderact = (MyOrderActivity) curract;
                        myorderact.SwitchOrderTypeAndRefresh(0);
                    }
                    getCurrentActivity();
                }
            }
        }
    }

    /**
     * when radio focus change , tab should switch.
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id not listed here leaves the current tab as it is.
        switch (checkedId) {
            case R.id.radio_button1:
                tabHost.setCurrentTabByTag(TAB_ITEM_1);
                break;
            case R.id.radio_button2:
                tabHost.setCurrentTabByTag(TAB_ITEM_2);
                break;
            case R.id.radio_button3:
                tabHost.setCurrentTabByTag(TAB_ITEM_3);
                break;
            case R.id.radio_button4:
                tabHost.setCurrentTabByTag(TAB_ITEM_4);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks HOME as handled, so it never reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置badge文字.
     *
     * @param text
     */
    public void setBadgeText(String text) {
        // Setting text also makes the badge visible; hideBadgeText is the only shown way to remove
        // it again.
        OrderRadioBadge.setText(text);
        OrderRadioBadge.show(true);
    }

    /**
     * 隐藏badge提示.
     */
    public void hideBadgeText() {
        OrderRadioBadge.hide();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean action = false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first down event of a press opens the dialog. Repeats and the matching up
            // event are still consumed, so holding the key does not stack dialogs.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                showExitQuestionDialog();
            }

            // The back event is consumed here: passed on, it would also close the screens the
            // question is about.
            action = true;

        } else {
            action = super.dispatchKeyEvent(event);
        }

        return action;

    }

    /**
     * exit confirm.
     */
    protected void showExitQuestionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.quit_check));
        builder.setMessage(getString(R.string.quit_check_msg));
        builder.setIcon(R.drawable.icon);

        // The shared database service is closed first, and only then is the application's exit
        // method called.
        builder.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //关闭DB.

                DbServiceInstance.getInstance(getApplicationContext()).CloseDataService();


                ((WhaleApplication) getApplication()).exit();
            }
        });
        // A null listener means cancel just dismisses the dialog, leaving the app running.
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.show();
    }

    private void TryAssociateSNS() {
        // The Sina uid is read before doAsync is called and captured as final for use inside
        // call().
        final String sinauid = UMSnsService.getUserAuthinfo(main_activity.this, UMSnsService.SHARE_TO.SINA);

        // The Callable stores the order count on the shared profile and returns an optional
        // message. The Callback then reads that stored count rather than the returned value.
        ActivityUtils.doAsync(main_activity.this, R.string.app_name, R.string.app_name, false, new Callable<String>() {
            @Override
            public String call() throws Exception {
                String resultmsg = null;

                // Nothing is queried unless BaseActivity.checkUserRegister() returns true; then
                // resultmsg stays null.
                if (BaseActivity.checkUserRegister()) {
                    String hwmuid = WhaleApplication.mUserProfile.uid;
                    if (hwmuid != null) {
                        Response<UserProfile> data =
                                BaseActivity
                                        .getApiService().QueryUserInformation(
                                        hwmuid);
                        UserProfile profile_t = data.data;
                        if (profile_t != null) {
                            // When no profile comes back, the count is set to -1, which the
                            // callback treats as unknown and leaves the badge untouched.
                            WhaleApplication.mUserProfile.unprocessedcount = profile_t.unprocessedcount;
                        } else {
                            WhaleApplication.mUserProfile.unprocessedcount = -1;
                        }
                    }


                    // Linking is attempted only with both a local uid and a non-empty Sina uid.
                    // resultmsg takes the response data only when hasError is false, and is null
                    // otherwise.
                    if (hwmuid != null && sinauid != null && !sinauid.equals("")) {
                        Response<String> response = BaseActivity.getApiService()
                                .AssociateSNSMebership(hwmuid, sinauid, "sina");
                        if (!response.hasError) {
                            resultmsg = response.data;
                        }
                    }
                }
                return resultmsg;
            }

        }, new Callback<String>() {
            @Override
            public void onCallback(String resdata) {

                // resdata is not used here. A negative count leaves the badge as it is, 0 hides
                // it, and e.g. 3 shows the text "3".
                if (WhaleApplication.mUserProfile.unprocessedcount >= 0) {

                    if (WhaleApplication.mUserProfile.unprocessedcount == 0) {
                        OrderRadioBadge.hide();

                    } else {
                        String textnumber = String.valueOf(WhaleApplication.mUserProfile.unprocessedcount);
                        OrderRadioBadge.setText(textnumber);
                        OrderRadioBadge.show(true);
                    }


                }
            }
        }

        );


    }
}
