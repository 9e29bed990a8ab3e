package com.selvilor.specialtyrx;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start command (README): the stand-in server, then the app as Android starts it
 * (SpecialtyRxApp, then the launcher activity with ACTION_MAIN), then the texts the launcher shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        StubServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + home.getClass().getSimpleName());
        for (String text : visibleTexts(home)) {
            System.out.println(text);
        }
    }

    /** The texts of the screen's visible views, in layout order. */
    static java.util.List<String> visibleTexts(android.app.Activity activity) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
