package com.selvilor.specialtyrx.receivers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home's token refresh sends the status as a string, the other senders as an int. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundBroadcastReceiverTest {
    private final BackgroundBroadcastReceiver receiver = new BackgroundBroadcastReceiver();

    @Test
    public void statusCodeIsReadAsIntOrString() {
        assertEquals(0, receiver.getStatusCode(new Intent().putExtra("key_status_code", "0000")));
        assertEquals(3004, receiver.getStatusCode(new Intent().putExtra("key_status_code", 3004)));
        assertEquals(-1, receiver.getStatusCode(new Intent()));
        assertEquals(-1, receiver.getStatusCode(new Intent().putExtra("key_status_code", "n/a")));
    }
}
