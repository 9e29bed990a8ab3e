package com.selvilor.specialtyrx.ui.activities.homemodule;

import static com.selvilor.specialtyrx.ui.activities.CreateReminderActivityTest.next;
import static com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.ExternalLinkHandlerActivity;
import com.selvilor.specialtyrx.ui.activities.WebBasedActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J11: a secure-chat link's xid is validated by the server before secure chat opens. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Before
    public void signedIn() throws InterruptedException {
        new SignInTest().freshServer();
        signIn();
    }

    private static Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ExternalLinkHandlerActivity handler = Robolectric.buildActivity(ExternalLinkHandlerActivity.class, view).setup().get();
        Intent opened = next(handler, WebBasedActivity.class);
        assertEquals("SecureChat", opened.getStringExtra("page_name"));
        return opened;
    }

    @Test
    public void validatedLinkOpensSecureChatWithItsMessage() {
        follow("specialtyrx://secureChat?xid=XIDREFILL1");
        assertEquals("MSG-1001", AppDataStore.getInstance().getMessageId());
    }

    @Test
    public void refusedLinkOpensSecureChatWithoutMessage() {
        follow("specialtyrx://secureChat?xid=XIDUNKNOWN9");
        assertEquals("", AppDataStore.getInstance().getMessageId());
    }
}
