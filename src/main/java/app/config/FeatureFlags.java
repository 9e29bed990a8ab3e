/*
 * Reads configuration values by Android resource id. Each getter looks up the shared preferences
 * file named by AppShared under the id's decimal string, and falls back to the app's own resource
 * value for that id. getConfigKeyMap builds an id-to-name map from a class's public fields,
 * keeping only names listed in the "runtimeConfigurationKeys" array of a raw JSON resource, which
 * getRuntimeConfigurationKeys parses from the text KeysLoader reads. Nothing is cached, so the
 * JSON is read and parsed again on each map build.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.TypedValue;

import sdk.core.InfraManager;

import sdk.core.RuntimeConfigIds;

import sdk.util.BuildVersion;

import sdk.util.DimensionConverter;

import app.errors.ErrorCode;

import app.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An abstract configuration manager that supports fetching resource values from up-to-date shared
 * preferences. In case shared preferences doesn't hold a value it returns the default value from
 * app resource.
 */
public abstract class FeatureFlags {

    /**
     * Returns an empty map for a null class; otherwise any exception ends the loop and the map
     * built so far is returned.
     */
    public static HashMap getConfigKeyMap(Class rid) {
        HashMap keys = new HashMap();
        if(rid == null) return keys;
        try {
            Field[] fields = rid.getFields();

            // The allowed names are loaded once, before the loop, and every field name is checked
            // against this set.
            Set configurationKeys = getRuntimeConfigurationKeys();
            for (Field f : fields) {
                if (f != null) {
                    // Passing null works only for static fields; an instance field or a field
                    // whose type cannot widen to int throws, which the outer catch handles.
                    int id = f.getInt(null);
                    String name = f.getName();
                    if (configurationKeys.contains(name)) {
                        // If two kept fields share an id, the later one in getFields order
                        // overwrites the earlier name.
                        keys.put(id, name);
                    }
                }
            }
        } catch (Exception e){
            Logger.INSTANCE.errorWithThrowable("Configuration", ErrorCode.ERR_00000031, "Failed to generate key-value map.", e);
        }
        return keys;
    }
    /**
     * A JSON error is caught, so the set returned holds whatever names were added before the
     * failure, possibly none.
     */
    public static Set getRuntimeConfigurationKeys(){
        Set runtimeConfigurationKeys = new HashSet();
        String configurationJsonFile = KeysLoader.loadKeysJson();
        try {
            JSONObject json = new JSONObject(configurationJsonFile);
            // getJSONArray throws JSONException when the key is missing or is not an array.
            JSONArray keysArray = json.getJSONArray("runtimeConfigurationKeys");
            for(int i=0; i<keysArray.length(); i++){
                String keyName = keysArray.getString(i);
                runtimeConfigurationKeys.add(keyName);

            }
        } catch(JSONException e){
            Logger.INSTANCE.errorWithThrowable("Configuration", ErrorCode.ERR_00000032, "JSONException while parsing configurationKeys JSON.", e);
        }
        return runtimeConfigurationKeys;
    }

    public abstract static class KeysLoader
    {
        /**
         * Returns the raw resource text decoded as UTF-8, or null if an IOException occurs.
         */
        public static String loadKeysJson()
        {
            String json = null;
            try {
                InputStream is = BuildVersion.getResources().openRawResource(RuntimeConfigIds.runtime_configuration_keys);
                int size = is.available();
                // The buffer is sized from available() and filled by a single read before
                // decoding.
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, StandardCharsets.UTF_8);
            } catch (IOException ex) {
                Logger.INSTANCE.errorWithThrowable("Configuration", ErrorCode.ERR_00000033, "IOException while loading configurationKeys from disk.", ex);
            }
            return json;
        }
    }

    /**
     * Every getter uses this one preferences file, so an override written here under an id's
     * decimal string replaces the resource value.
     */
    private static final String AppShared = "lp_runtime_config";

    public static SharedPreferences getPreferences(){
        Context context = InfraManager.instance.getAppContext();
        return context.getSharedPreferences(AppShared, Context.MODE_PRIVATE);
    }

    /**
     * The resource default is read on every call, even when a stored value exists, so a missing
     * resource throws here. For id 42 the preference key is "42".
     */
    public static boolean getBoolean(int resourceId){
        Context context = InfraManager.instance.getAppContext();
        return getPreferences().getBoolean(String.valueOf(resourceId), context.getResources().getBoolean(resourceId));
    }

    public static float getDimension(int resourceId){
        return getDimensionInUnit(resourceId, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Returns -1 when the resource is missing, since that exception is caught. An unsupported unit
     * makes the default 0 but still consults preferences.
     */
    public static float getDimensionInUnit(int resourceId, int unit){
        float def = -1f;
        Context context = InfraManager.instance.getAppContext();
        float defaultValue;
        try {
            switch (unit) {
                case TypedValue.COMPLEX_UNIT_PX:
                    defaultValue = context.getResources().getDimension(resourceId);
                    break;
                case TypedValue.COMPLEX_UNIT_DIP:
                    defaultValue = DimensionConverter.toDp(context.getResources().getDimension(resourceId), context);
                    break;
                case TypedValue.COMPLEX_UNIT_SP:
                    defaultValue = DimensionConverter.toSp(context.getResources().getDimension(resourceId), context);
                    break;
                default:
                    defaultValue = 0;
                    Logger.INSTANCE.warning("Configuration", "not supported unit");
                    break;
            }
            // A stored float is returned as is; the px, dp or sp conversion applies only to the
            // resource default, so overrides must already be in the requested unit.
            def = getPreferences().getFloat(String.valueOf(resourceId), defaultValue);
        }catch (Resources.NotFoundException nfe){
            Logger.INSTANCE.errorWithThrowable("Configuration",  ErrorCode.ERR_0000002F, "getDimension: ", nfe);
        }
        return def;
    }

    public static int getInt(int resourceId){
        Context context = InfraManager.instance.getAppContext();
        return getPreferences().getInt(String.valueOf(resourceId), context.getResources().getInteger(resourceId));

    }

    /**
     * Unlike getDimensionInUnit, a missing resource here is not caught and reaches the caller.
     */
    public static String getString(int resourceId){
        Context context = InfraManager.instance.getAppContext();
        return getPreferences().getString(String.valueOf(resourceId), context.getResources().getString(resourceId));

    }
}
