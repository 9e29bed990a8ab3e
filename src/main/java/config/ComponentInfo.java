package config;

/**
 * One configured component: its name and type, the value or URL the screens use, and whether it
 * is switched on. Also named app.config.ComponentInfo and app.model.ComponentInfo.
 */
public class ComponentInfo {
    public String id;
    public String name;
    public String key;
    public String type;
    public String value;
    public String url;
    public String ref;
    public String version;
    public int method;
    public boolean enabled;
    public boolean active;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getUrl() {
        return url;
    }

    public String getRef() {
        return ref;
    }

    public String getVersion() {
        return version;
    }

    public int getMethod() {
        return method;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }
}
