package app.request3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdedex.api.response.IOnUrlReady;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.socket.ResponseHandler;
import response.ResponseBody2;
import sdk.SdkContext;

/** A generate-URL request ends in exactly one answer: the URL's path, or why there is none. */
@RunWith(RobolectricTestRunner.class)
public class GetUrlRequestTest {
    final List<String> answers = new ArrayList<>();
    final IOnUrlReady callback = new IOnUrlReady() {
        @Override
        public void onUrlReady(ResponseBody2 response) {
            answers.add("url " + response.relativePath);
        }

        @Override
        public void onUrlError(String error) {
            answers.add("error " + error);
        }
    };

    ResponseHandler handler() {
        return new GetUrlForUploadRequest(new SdkContext(), "brand-1", 2048, "photo.jpg", callback).getHandler();
    }

    void answer(ResponseHandler handler, String json) throws Exception {
        JSONObject message = new JSONObject(json);
        ResponseHandler forType = handler.withExpectedType(message.getString("type"));
        assertTrue(forType.isRequestComplete(forType.parse(message)));
    }

    @Test
    public void pathOrErrorReachTheCallback() throws Exception {
        answer(handler(), "{\"type\":\".ams.ms.BaseGenerateURL$Response\",\"code\":200,\"body\":{\"relativePath\":\"/files/photo.jpg\",\"queryParams\":\"sig=1\"}}");
        answer(handler(), "{\"type\":\".ams.ms.BaseGenerateURL$Response\",\"code\":200,\"body\":{}}");
        answer(handler(), "{\"type\":\"StringResponse\",\"code\":403,\"body\":\"denied\"}");
        handler().onSocketClosed();

        assertEquals(4, answers.size());
        assertEquals("url /files/photo.jpg", answers.get(0));
        assertEquals("error No relative path returned!!", answers.get(1));
        assertTrue(answers.get(2), answers.get(2).contains("403") && answers.get(2).contains("denied"));
        assertTrue(answers.get(3), answers.get(3).contains("socket closed"));
    }
}
