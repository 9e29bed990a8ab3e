package app.controller;

import auth.ConsumerManager;

import com.evdedex.messaging.controller.connection.IConnectionParamsCache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The accounts the SDK connects: per brand, its connection parameters cache and its consumer.
 */
public class AccountsController {
    public final ConcurrentHashMap<String, IConnectionParamsCache> paramsCaches = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, ConsumerManager> consumers = new ConcurrentHashMap<>();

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
}
