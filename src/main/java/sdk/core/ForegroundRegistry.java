/*
 * Tracks foreground brand ids and target ids in two sets held by one lazily created shared
 * instance. registerBrand adds non-empty ids and publishes a SCREEN_FOREGROUND_ACTION event with
 * is_foreground true only when either set gained a member. unregisterBrand publishes the same
 * event with is_foreground false when it removes a brand; targets are removed without an event.
 * shutdown empties both sets through unregisterAll.
 */
package sdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import app.core.EventBus;
import app.logging.Logger;

import com.evdedex.infra.ForegroundServiceInterface;
import com.evdedex.infra.sdkstatemachine.shutdown.ShutDown;

import java.util.HashSet;

/**
 * Represents a single registry for foreground screen events.
 */
public class ForegroundRegistry implements ShutDown, ForegroundServiceInterface {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    public static volatile ForegroundRegistry instance;

    public HashSet brandIds = new HashSet();
    public HashSet targetIds = new HashSet();

    public static ForegroundRegistry getInstance() {
        if (instance == null) {
            synchronized (ForegroundRegistry.class) {
                if (instance == null) {
                    instance = new ForegroundRegistry();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean a(String brand) {
        return brandIds.contains(brand);
    }

    public boolean hasForegroundBrand() {
        return !brandIds.isEmpty();
    }

    public boolean hasForegroundTarget(String target) {
        return targetIds.contains(target);
    }

    /**
     * Example: calling registerBrand("b", "t") twice publishes once. A later registerBrand("b",
     * "u") publishes again because target "u" is new. Empty or null ids are not stored, but they
     * are still copied into the bundle as given.
     */
    public void registerBrand(String brandId, String targetId) {
        Logger.instance.info("ForegroundService", "register with brand "+brandId);
        boolean changed = false;
        if(!TextUtils.isEmpty(targetId)) {
            if (!targetIds.contains(targetId)) {
                targetIds.add(targetId);
                changed = true;
            }
        }

        if (!TextUtils.isEmpty(brandId)) {
            if (!brandIds.contains(brandId)) {
                brandIds.add(brandId);
                changed = true;
            }
        }
        if (changed) {
            Bundle bundle = new Bundle();
            bundle.putString("brand_id",brandId);
            bundle.putString("target_id",targetId);
            bundle.putBoolean("is_foreground",true);
            EventBus.publishWithBundle("SCREEN_FOREGROUND_ACTION",bundle);
        }
    }

    public void shutdown() {
        unregisterAll();
    }

    public void unregisterAll() {
        // iterate over a copy, unregisterBrand removes from brandIds
        for (Object brand : new HashSet(brandIds)) {
            unregisterBrand((String) brand);
        }

        // iterate over a copy, unregisterTarget removes from targetIds
        for (Object target : new HashSet(targetIds)) {
            unregisterTarget((String) target);
        }
        brandIds.clear();
    }



    public void unregisterBrand(String brandId) {
        Logger.instance.info("ForegroundService", "unregister with brand "+brandId);
        if(TextUtils.isEmpty((brandId)) == false) {
            if (brandIds.contains(brandId)) {
                brandIds.remove(brandId);
                Bundle bundle = new Bundle();
                bundle.putString("brand_id",brandId);
                bundle.putBoolean("is_foreground",false);
                EventBus.publishWithBundle("SCREEN_FOREGROUND_ACTION",bundle);
            }
        }
    }

    public void unregisterTarget(String targetId) {
        Logger.instance.info("ForegroundService", "unregister with target "+targetId);
        if (TextUtils.isEmpty((targetId)) == false) {
            targetIds.remove(targetId);
        }
    }
}
