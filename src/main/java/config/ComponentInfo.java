package config;

/**
 * One configured component (featureUpgradeInfo): its name, version, the download location, whether
 * it shows (showFast), its reference URL (ref) and its method, the link type that the screens test
 * (2 is a web link). The screens read the same fields under the names of their own versions of
 * this class (key for the name, value and url for ref, enabled and active for showFast, id, type
 * and link type for method). Also named app.config.ComponentInfo and app.model.ComponentInfo.
 */
public class ComponentInfo {
    public String name;
    public String version;
    public String location;
    public boolean showFast;
    public String ref;
    public int method;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public void setShowFast(boolean showFast) { this.showFast = showFast; }
    public String getRef() { return ref; }
    public void setRef(String ref) { this.ref = ref; }
    public int getMethod() { return method; }
    public void setMethod(int method) { this.method = method; }

    public String getKey() { return name; }
    public int getId() { return method; }
    public String getValue() { return ref; }
    public String getUrl() { return ref; }
    public String getRefURL() { return ref; }
    public boolean isEnabled() { return showFast; }
    public boolean isActive() { return showFast; }
    public int getType() { return method; }
    public int getLinkType() { return method; }
}
