/*
 * Builds the parameters for an address-suggestion lookup from search text, adding login token
 * entries only for a logged-in user.
 */
package app.service.request;

public class AddressSuggestionsRequest extends ServiceRequest
{

    public boolean loggedIn;
    public String searchText;
    public String tokenId;

    /**
     * Without a token, hashKey and timeStamp stay in the common parameters while ipAddress and
     * sessionStartTimestamp are left out.
     */
    public AddressSuggestionsRequest(boolean flag, String s)
    {
        super("getAddressSuggestions");
        loggedIn = flag;
        searchText = s;
        setHashKeyRequired(false);
        setIpAddressRequired(true);
        setSessionStartRequired(true);
        setTimeStampRequired(false);
    }

    /**
     * Arguments are the login flag, the token, then the search text. All four flags are set, so
     * those four common parameters are left out.
     */
    public AddressSuggestionsRequest(boolean flag, String s, String s1)
    {
        super("getAddressSuggestions");
        loggedIn = flag;
        searchText = s1;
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
        params.put("searchText", searchText);
        if(loggedIn)
        {
            params.put("tokenID", tokenId);
            params.put("tokenType", "Login");
        }
    }
}
