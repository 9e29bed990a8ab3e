package com.evdedex.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.evdedex.monitoring.sdk.callbacks.EngagementCallback;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import engagement.IssuerCredentials;
import engagement.Session;
import stubserver.StubServer;

/** The engagement lookup against the stand-in server's engagements by entry point. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static final class Result implements EngagementCallback {
        Session session;
        MonitoringErrorType error;
        boolean done;

        @Override
        public void onSuccess(Session response) {
            session = response;
            done = true;
        }

        @Override
        public void onError(MonitoringErrorType errorType, Exception exception) {
            error = errorType;
            done = true;
        }
    }

    private Result lookUp(JSONArray entryPoints) throws InterruptedException {
        Context context = ApplicationProvider.getApplicationContext();
        Result result = new Result();
        Monitoring.getEngagement(context, Collections.singletonList(new IssuerCredentials("100200300", "")),
                new MonitoringParams(null, entryPoints, new JSONArray()), result);
        for (int i = 0; i < 100 && !result.done; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return result;
    }

    @Test
    public void entryPointWithChatGetsItsCampaignAndEngagement() throws Exception {
        Session session = lookUp(new JSONArray().put("speciality_mobile_entry_point")).session;
        assertNotNull(session);
        assertEquals("3201", session.getEngagements().get(0).getCampaignId());
        assertEquals("4401", session.getEngagements().get(0).getEngagementId());
        // the same consumer keeps its monitoring session
        assertEquals(session.getSessionId(), lookUp(new JSONArray().put("other")).session.getSessionId());
    }

    @Test
    public void entryPointWithoutChatGetsNoEngagement() throws Exception {
        Result result = lookUp(new JSONArray().put("other"));
        assertNotNull(result.session);
        assertNull(result.session.getEngagements());
    }

    @Test
    public void refusedLookupIsReportedAsFailedRequest() throws Exception {
        assertSame(MonitoringErrorType.REQUEST_FAILED, lookUp(null).error);
    }
}
