package app.controller;

import app.model.BrandConfig;
import app.request2.NameValueBuilder;

import auth.ConsumerManager;

import com.evdedex.infra.auth.LPAuthenticationParams;

import com.evdedex.messaging.controller.connection.IConnectionParamsCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The accounts the SDK connects: per brand, its connection parameters cache, its consumer, its
 * auth params, its config and the name-value pairs its requests carry.
 */
public class AccountsController {
    public final ConcurrentHashMap<String, IConnectionParamsCache> paramsCaches = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, ConsumerManager> consumers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, LPAuthenticationParams> authParams = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, BrandConfig> brandConfigs = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Map<String, String>> configValues = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, List<NameValueBuilder>> parameters = new ConcurrentHashMap<>();

    public void addAccount(String brandId, IConnectionParamsCache paramsCache, ConsumerManager consumerManager) {
        paramsCaches.put(brandId, paramsCache);
        consumers.put(brandId, consumerManager);
    }

    public IConnectionParamsCache getConnectionParamsCache(String brandId) {
        return paramsCaches.get(brandId);
    }

    /** True when no service URLs from CSDS are stored for the brand yet. */
    public boolean isCsdsDataMissing(String brandId) {
        IConnectionParamsCache cache = paramsCaches.get(brandId);
        return cache == null || !cache.isCached();
    }

    public ConsumerManager getConsumerManager(String brandId) {
        return consumers.get(brandId);
    }

    public LPAuthenticationParams getAuthParams(String brandId) {
        return authParams.get(brandId);
    }

    public BrandConfig getBrandConfig(String brandId) {
        return brandConfigs.get(brandId);
    }

    public String getConfigValue(String brandId, String key) {
        Map<String, String> values = configValues.get(brandId);
        return values != null ? values.get(key) : null;
    }

    public List<NameValueBuilder> getParameters(String brandId) {
        return parameters.get(brandId);
    }

    /**
     * Stores the brand's fresh CSDS service map and tells whether any service URL differs from the
     * one stored before. A brand seen for the first time has nothing to differ from.
     */
    public boolean hasCsdsChanged(String brandId, HashMap<String, String> services) {
        IConnectionParamsCache cache = paramsCaches.get(brandId);
        if (cache == null || services == null) {
            return false;
        }
        boolean changed = false;
        if (cache.isCached()) {
            for (Map.Entry<String, String> service : services.entrySet()) {
                if (!service.getValue().equals(cache.getServiceUrl(service.getKey()))) {
                    changed = true;
                }
            }
        }
        cache.saveParams(services);
        return changed;
    }

    /** The brand's domain of a CSDS service (e.g. "msgHist"), or null before CSDS answered. */
    public String getServiceDomain(String brandId, String service) {
        IConnectionParamsCache cache = paramsCaches.get(brandId);
        return cache != null ? cache.getServiceUrl(service) : null;
    }
}
