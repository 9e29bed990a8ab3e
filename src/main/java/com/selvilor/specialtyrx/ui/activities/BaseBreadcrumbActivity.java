package com.selvilor.specialtyrx.ui.activities;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selvilor.specialtyrx.analytics.CVSAnalytics;

/**
 * Base of the order-flow form screens: a touch outside a text field hides the soft keyboard.
 */
public abstract class BaseBreadcrumbActivity extends BaseMenuActivity {

    /** Reports the screen of the given order step to analytics. */
    public void track(int step) {
        CVSAnalytics.getInstance(this).trackScreen(getScreenName());
    }

    @SuppressLint("ClickableViewAccessibility")
    public void hideKeyboardOnTouchOutside(View view) {
        if (view == null || view instanceof EditText) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View focused = getCurrentFocus();
                if (focused != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                return false;
            }
        });
    }
}
