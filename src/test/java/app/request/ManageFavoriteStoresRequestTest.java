package app.request;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageFavoriteStoresRequestTest {

    /** J15: adding a favourite sends the store, the action and the login token in the query. */
    @Test
    public void addFavouriteQueryCarriesStoreActionAndToken() {
        app.service.request.ManageFavoriteStoresRequest body =
                new app.service.request.ManageFavoriteStoresRequest("token-1", "1234", "Main St", true);

        String url = new ManageFavoriteStoresRequest(null, body, null, null).getUrl();

        assertTrue(url, url.startsWith("http://localhost:18431/specialty/manageFavoriteStores?"));
        assertTrue(url, url.contains("storeNumber=1234"));
        assertTrue(url, url.contains("action=addStore"));
        assertTrue(url, url.contains("tokenID=token-1"));
        assertTrue(url, url.contains("serviceName=manageFavoriteStores"));
    }
}
