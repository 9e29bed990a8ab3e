/*
 * Builds the parameters for adding a store to, or removing one from, the favorites tied to a Login
 * token. The constructor turns on header, security, params and token handling, and addParams puts
 * the store fields after the inherited parameters.
 */
package app.service.request;

import app.request.FavoriteStoresRequest;

public class ManageFavoriteStoresRequest extends ServiceRequest {
    public static final String requestClassName = FavoriteStoresRequest.class.getCanonicalName();

    public String tokenId;
    public String storeNumber;
    public String storeName;
    public boolean addingStore;

    public ManageFavoriteStoresRequest(String tokenId, String storeNumber, String storeName, boolean addingStore) {
        super("manageFavoriteStores");
        this.tokenId = tokenId;
        this.storeNumber = storeNumber;
        this.storeName = storeName;
        this.addingStore = addingStore;
        setUseHeader(true);
        setUseSecurity(true);
        setUseParams(true);
        setUseToken(true);
    }

    @Override
    public void addParams() {
        super.addParams();
        params.put("tokenID", tokenId);
        params.put("tokenType", "Login");
        params.put("storeNumber", storeNumber);
        params.put("storeName", storeName);
        params.put("defaultStore", "false");

        // addingStore picks the action: true sends addStore and false sends deleteStore.
        // defaultStore is sent as false in both cases.
        if (addingStore) {
            params.put("action", "addStore");
        } else {
            params.put("action", "deleteStore");
        }
    }

}
