/*
 * Builds the parameters for fetching a logged-in user's favorite stores. All four flags are set,
 * so besides the name, version and channel fields only apiKey, tokenID and tokenType Login are
 * added.
 */
package app.service.request;

public class GetFavoriteStoresRequest extends ServiceRequest
{

    public String tokenId;

    public GetFavoriteStoresRequest(String s)
    {
        super("getFavoriteStores");
        tokenId = s;
        setHashKeyRequired(true);
        setIpAddressRequired(true);
        setSessionStartRequired(true);
        setTimeStampRequired(true);
    }

    @Override
    public void buildParamMap()
    {
        super.buildParamMap();
        params.put("tokenID", tokenId);
        params.put("tokenType", "Login");
    }
}
