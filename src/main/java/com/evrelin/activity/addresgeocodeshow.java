/*
 * Shows, in a single text view, the string last stored in GeocodeAddrUtil.s_lastgeocodestr. The
 * value is read once, when the screen is created, and is not refreshed afterwards; update has an
 * empty body.
 */
package com.evrelin.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evrelin.R;
import com.evrelin.util.GeocodeAddrUtil;

import java.util.Observable;
import java.util.Observer;

/**
 * 显示最近一次地理编码结果.
 */
public class addresgeocodeshow extends WhaleBaseActivity implements Observer {

    /**
     * 输出地址TV.
     */
    private TextView showtext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addresgeocodeshow);
        showtext = (TextView) findViewById(R.id.textView1);

        if (showtext != null) {

            // A null value is shown as the literal text "null" rather than leaving the view blank.
            if (GeocodeAddrUtil.s_lastgeocodestr != null) {
                showtext.setText(GeocodeAddrUtil.s_lastgeocodestr);

            } else {
                showtext.setText("null");
            }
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
    public void update(Observable observable, Object data) {
    }
}
