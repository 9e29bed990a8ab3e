package config;

import java.util.ArrayList;

/**
 * The app's configuration from the app-info service: the components (web flows and links) whose
 * settings the screens read. Also named app.config.AppConfig and app.model.AppConfig.
 */
public class AppConfig {
    public ArrayList<ComponentInfo> components = new ArrayList<>();

    public ArrayList<ComponentInfo> getComponents() {
        return components;
    }
}
