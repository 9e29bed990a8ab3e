/*
 * Builds the parameters for a store search around either a typed address or a latitude/longitude
 * pair. It sends three caller-chosen filters, three filters fixed at N, a radius of 10 and up to
 * 25 results. Each constructor sets only one location form, so buildParamMap sends only that one.
 * The login flag decides both the token entries and which common parameters are left out.
 */
package app.service.request;

public class StoreLocationsRequest extends ServiceRequest
{

    public String address;
    public String carePlus;
    public String driveThru;
    public String immunization;
    public String latitude;
    public String longitude;
    public boolean loggedIn;
    public String minuteClinic;
    public String pharmacy24Hr;
    public String store24Hr;
    public String tokenId;

    /**
     * as must hold at least three values, read in order as pharmacy24Hr, immunization and
     * minuteClinic; a shorter array throws ArrayIndexOutOfBoundsException. When logged in, all
     * four flags are set; otherwise hashKey and timeStamp stay in the common parameters.
     */
    public StoreLocationsRequest(boolean flag, String s, String as[], String s1)
    {
        super("getStoreLocations");
        loggedIn = flag;
        address = s1;
        tokenId = s;
        carePlus = "N";
        store24Hr = "N";
        driveThru = "N";
        pharmacy24Hr = as[0];
        immunization = as[1];
        minuteClinic = as[2];
        if(flag)
        {
            setHashKeyRequired(true);
            setIpAddressRequired(true);
            setSessionStartRequired(true);
            setTimeStampRequired(true);
            return;
        } else
        {
            setHashKeyRequired(false);
            setIpAddressRequired(true);
            setSessionStartRequired(true);
            setTimeStampRequired(false);
            return;
        }
    }

    public StoreLocationsRequest(boolean flag, String s, String as[], double d, double d1)
    {
        super("getStoreLocations");
        loggedIn = flag;
        tokenId = s;
        carePlus = "N";
        store24Hr = "N";
        driveThru = "N";
        pharmacy24Hr = as[0];
        immunization = as[1];
        minuteClinic = as[2];
        // String.valueOf writes the doubles in Java's default form: 40.5 becomes 40.5, while
        // 0.0001 becomes 1.0E-4.
        latitude = String.valueOf(d);
        longitude = String.valueOf(d1);
        if(loggedIn)
        {
            setHashKeyRequired(true);
            setIpAddressRequired(true);
            setSessionStartRequired(true);
            setTimeStampRequired(true);
            return;
        } else
        {
            setHashKeyRequired(false);
            setIpAddressRequired(true);
            setSessionStartRequired(true);
            setTimeStampRequired(false);
            return;
        }
    }

    @Override
    public void buildParamMap()
    {
        super.buildParamMap();
        params.put("driveThru", driveThru);
        params.put("carePlus", carePlus);
        params.put("store24HR", store24Hr);
        params.put("pharmacy24HR", pharmacy24Hr);
        params.put("radius", "10");
        params.put("maxResults", "25");
        params.put("immunization", immunization);
        params.put("minuteClinic", minuteClinic);
        if(address != null)
            params.put("address", address);
        // Longitude is sent only together with latitude, since the same constructor sets both.
        if(latitude != null)
        {
            params.put("latitude", latitude);
            params.put("longitude", longitude);
        }
        if(loggedIn)
        {
            params.put("tokenID", tokenId);
            params.put("tokenType", "Login");
        }
    }
}
