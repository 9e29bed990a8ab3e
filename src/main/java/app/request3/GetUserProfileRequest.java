/*
 * Fetches one user's profile, stores it as UserData and, for agents, checks the agent's dialog
 * before announcing the agent's details. The response handler tags the profile with the
 * participant type and saves it through both the event handler and the user list. For AGENT it
 * then queries dialog details by agentId and continues in notifyAgentDetails once that query
 * finishes. conversationId and agentId start empty and are read only inside the handler, so they
 * need setting before the response arrives.
 */
package app.request3;

import android.text.TextUtils;

import app.logging.Logger;
import app.participant.Participant;
import app.socket.ResponseHandler;

import data.DialogData;
import data.UserData;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.request.NamedRequest;

import types.DialogState;
import sdk.SdkContext;

public class GetUserProfileRequest extends NamedRequest {

    public final String userId;
    public final SdkContext brandContext;
    public String conversationId = "";
    public String agentId = "";
    public Participant.ParticipantType participantType;

    public GetUserProfileRequest(SdkContext brandContext, String userId, Participant.ParticipantType type) {
        // The brand name is looked up from the user id, not from a brand id.
        super(brandContext.brandRegistry.getBrandName(userId));

        this.brandContext = brandContext;
        this.userId = userId;
        this.participantType = type;
    }

    @Override
    public String getMessageType() {
        return new protocol.request.GetUserProfileRequest(userId).serialize(getCreationTime());
    }

    @Override
    public String getDescription() {
        return "GetUserProfile";
    }

    @Override
    public ResponseHandler getHandler() {
        return new ResponseHandler() {
            @Override
            public String getType() {
                return "userprofile.GetUserProfileResponse";
            }

            @Override
            public boolean isRequestComplete(Object response) {
                return handleResponse((protocol.request.GetUserProfileRequest.GetUserProfileResponse) response);
            }

            public boolean handleResponse(protocol.request.GetUserProfileRequest.GetUserProfileResponse responseBody) {
                // The type is set on the profile before UserData is built from it.
                responseBody.getProfile().setParticipantType(participantType);

                UserData userData = new UserData(responseBody.getProfile());
                // Set before storing, so both stores below receive the requested id.
                userData.setUserId(userId);

                brandContext.eventHandler.storeUser(userData);
                brandContext.users.addUser(userData);

                if(participantType == Participant.ParticipantType.AGENT) {
                    // Only agents trigger the dialog lookup; for other types the request completes
                    // without touching agent details.
                    brandContext.messages.observeAgentDetails(agentId).setPostQueryCallback(dialog -> notifyAgentDetails(userData, dialog)).execute();
                }
                return true;
            }

            public final void notifyAgentDetails(final UserData userData, final DialogData dialog) {
                // Details are sent only when the dialog belongs to this request's conversation and
                // is OPEN; TextUtils.equals also matches two nulls.
                if (TextUtils.equals(dialog.getConversationId(), conversationId) && dialog.getState() == DialogState.OPEN) {
                    Logger.instance.debug("GetUserProfile", "onResult: Calling agent details callback");
                    brandContext.sendAgentDetails(userData, dialog.getAssignedAgentId());
                }
                Logger.instance.debug("GetUserProfile", "got user details ("+Logger.instance.maskValue(conversationId)+") related to conversation: " + agentId);
                // Runs whether or not details were sent, so the profile counts as loaded even for
                // a closed or different dialog.
                brandContext.eventHandler.markProfileLoaded(agentId);
            }

            @Override
            public protocol.request.GetUserProfileRequest.GetUserProfileResponse parse(JSONObject body) throws JSONException {
                return new protocol.request.GetUserProfileRequest.GetUserProfileResponse(body);
            }
        };
    }


}
