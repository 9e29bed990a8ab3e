package com.selvilor.specialtyrx.ui.activities.homemodule;

import static com.selvilor.specialtyrx.ui.activities.CreateReminderActivityTest.next;
import static com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.ExternalLinkHandlerActivity;
import com.selvilor.specialtyrx.ui.activities.WebBasedActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.SignInTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A secure-chat link's xid is validated by the server before secure chat opens, after a sign-in if needed. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Before
    public void freshServer() {
        new SignInTest().freshServer();
    }

    private static ExternalLinkHandlerActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(ExternalLinkHandlerActivity.class, view).setup().get();
    }

    private static Intent follow(String link) throws InterruptedException {
        signIn();
        Intent opened = next(open(link), WebBasedActivity.class);
        assertEquals("SecureChat", opened.getStringExtra("page_name"));
        return opened;
    }

    @Test
    public void validatedLinkOpensSecureChatWithItsMessage() throws InterruptedException {
        follow("specialtyrx://secureChat?xid=XIDREFILL1");
        assertEquals("MSG-1001", AppDataStore.getInstance().getMessageId());
    }

    @Test
    public void refusedLinkOpensSecureChatWithoutMessage() throws InterruptedException {
        follow("specialtyrx://secureChat?xid=XIDUNKNOWN9");
        assertEquals("", AppDataStore.getInstance().getMessageId());
    }

    @Test
    public void signedOutLinkOpensSecureChatAfterTheSignIn() {
        ExternalLinkHandlerActivity handler = open("specialtyrx://secureChat?xid=XIDREFILL1");
        MFALoginActivity login = Robolectric.buildActivity(MFALoginActivity.class, next(handler, MFALoginActivity.class)).setup().get();
        SignInTest.submit(login, "jane@example.com", "Passw0rd!");
        assertEquals("SecureChat", next(login, WebBasedActivity.class).getStringExtra("page_name"));
    }
}
