/*
 * Builds the parameters for a logged-in user's Rx history details, leaving out the four flagged
 * common parameters.
 */
package app.service.request;

public class RxHistoryDetailsRequest extends ServiceRequest
{

    public String tokenId;

    public RxHistoryDetailsRequest(String s)
    {
        super("getRxHistoryDetails");
        tokenId = s;
        setTimeStampRequired(true);
        setHashKeyRequired(true);
        setIpAddressRequired(true);
        setSessionStartRequired(true);
        // Set after super, so buildParamMap sends version 2.1 instead of the 1.0 default.
        version = "2.1";
    }

    @Override
    public void buildParamMap()
    {
        super.buildParamMap();
        params.put("tokenID", tokenId);
        params.put("tokenType", "Login");
        // Written after super.buildParamMap, so it replaces whatever the channelName field put
        // there.
        params.put("channelName", "Web_MobAnd");
    }
}
