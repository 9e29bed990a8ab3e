package app.network3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.api.models.response.ValidateXidResponse;
import com.selvilor.specialtyrx.data.dao.AppDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.request.ValidateXidRequest;
import app.service.request.XidValidationRequest;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The foundation as the app uses it: the session store, and a request through Volley and XmlAdapter. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    @Test
    public void sessionStoreKeepsValuesForANewInstance() {
        AppDataStore.getInstance().setAccessToken("token-1");
        AppDataStore.instance = null;
        assertEquals("token-1", AppDataStore.getInstance().getAccessToken());
    }

    @Test
    public void requestGoesToTheBaseUrlAndItsXmlReplyIsParsed() throws Exception {
        StubServer.start();
        SpecialtyRxApp app = ApplicationProvider.getApplicationContext();
        VolleyRequestManager manager = VolleyRequestManager.getInstance(app);
        AtomicReference<Object> answer = new AtomicReference<>();
        ValidateXidRequest request = new ValidateXidRequest(manager.getXmlAdapter(),
                new XidValidationRequest("XIDORDER2"), answer::set, answer::set);
        assertTrue(request.getUrl().startsWith("http://localhost:18431/"));
        manager.addRequest(request);
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ValidateXidResponse response = (ValidateXidResponse) answer.get();
        assertEquals(0, response.getStatusCode());
        assertEquals("MSG-1002", response.getDetails().getXidInfo().getMessageId());
    }
}
