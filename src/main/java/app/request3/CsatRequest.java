/*
 * Submits a satisfaction rating pair for a conversation and derives from the two values whether
 * the survey was filled, skipped or partly filled. It completes on a string response, whose body
 * is only logged.
 */
package app.request3;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;
import app.socket.ResponseHandler;

import protocol.ConversationPropertyRequest;
import protocol.request.NamedRequest;
import protocol.request.StringResponse;

import types.RateState;

public class CsatRequest extends NamedRequest {
    public String conversationId;
    public int rating;
    public int ratingSecondary;
    public RateState rateState;

    public CsatRequest(String brandName, String conversationId, int rating, int ratingSecondary) {
        super(brandName);
        this.conversationId = conversationId;
        this.rating = rating;
        this.ratingSecondary = ratingSecondary;

        // Both values above zero give FILLED, as with 5 and 3. Both exactly -1 give SKIPPED. Every
        // other mix gives PARTIALLY_FILLED, for example 5 and 0, -1 and 4, or 0 and 0.
        if (rating > 0 && ratingSecondary > 0) {
            this.rateState = RateState.FILLED;
        } else if (rating == -1 && ratingSecondary == -1) {
            this.rateState = RateState.SKIPPED;
        } else {
            this.rateState = RateState.PARTIALLY_FILLED;
        }
    }

    @Override
    public String getDescription() {
        return "CsatRequest";
    }

    @Override
    public String getMessageType() {
        // The raw ratings are sent alongside the derived state, so a skipped survey still sends -1
        // for both.
        return new ConversationPropertyRequest(conversationId, "CSATRate", rating, ratingSecondary, rateState).serialize(getCreationTime());
    }

    @Override
    public ResponseHandler getHandler() {
        return new ResponseHandler() {
            @Override
            public String getType() {
                return "StringResponse";
            }

            @Override
            public boolean isRequestComplete(Object response) {
                return handleResponse((StringResponse) response);
            }

            public boolean handleResponse(StringResponse response) {
                Logger.instance.debug("CsatRequest", "Got resolve response: " + response.getBody());
                // Any status completes the request.
                return true;
            }

            @Override
            public StringResponse parse(JSONObject body) throws JSONException {
                return new StringResponse(body);
            }
        };
    }
}
