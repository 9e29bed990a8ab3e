package config;

import java.util.ArrayList;

/**
 * The app's configuration from the app-info service (app.sync.VersionCheckTask parses it): the
 * app version and upgrade message, the maintenance schedule, and the components (web flows and
 * links) whose settings the screens read. Also named app.config.AppConfig and app.model.AppConfig.
 */
public class AppConfig {
    public String refId;
    public String appVersion;
    public String appName;
    public String type;
    public String messageTitle;
    public String messageContent;
    public String location;
    public String scheduleMessage;
    public boolean scheduleEnabled;
    public boolean logging;
    public boolean switchAllToUnet;
    public boolean switchToICE;
    public ArrayList<ComponentInfo> components = new ArrayList<>();

    public String getRefId() { return refId; }
    public void setRefId(String refId) { this.refId = refId; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setAppName(String appName) { this.appName = appName; }
    /** "MANDATORY" or "OPTIONAL" upgrade. */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getMessageTitle() { return messageTitle; }
    public void setMessageTitle(String messageTitle) { this.messageTitle = messageTitle; }
    public String getMessageContent() { return messageContent; }
    public void setMessageContent(String messageContent) { this.messageContent = messageContent; }
    /** Where the upgrade is downloaded from. */
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getScheduleMessage() { return scheduleMessage; }
    public void setScheduleMessage(String scheduleMessage) { this.scheduleMessage = scheduleMessage; }
    public boolean isScheduleEnabled() { return scheduleEnabled; }
    public void setScheduleEnabled(boolean scheduleEnabled) { this.scheduleEnabled = scheduleEnabled; }
    public void setLogging(boolean logging) { this.logging = logging; }
    public void setSwitchAllToUnet(boolean switchAllToUnet) { this.switchAllToUnet = switchAllToUnet; }
    public void setSwitchToICE(boolean switchToICE) { this.switchToICE = switchToICE; }

    /** The feature-upgrade components; the screens read them as the app's components and links. */
    public ArrayList<ComponentInfo> getComponents() { return components; }
    public ArrayList<ComponentInfo> getLinks() { return components; }
    public void setFeatureUpgrades(ArrayList<ComponentInfo> components) { this.components = components; }
}
