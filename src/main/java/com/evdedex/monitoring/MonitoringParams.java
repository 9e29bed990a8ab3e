package com.evdedex.monitoring;

import org.json.JSONArray;

/**
 * What an engagement lookup asks about: the page it is made from (may be null), the entry points
 * to match and the engagement attributes to report.
 */
public class MonitoringParams {

    public final String pageId;
    public final JSONArray entryPoints;
    public final JSONArray engagementAttributes;

    public MonitoringParams(String pageId, JSONArray entryPoints, JSONArray engagementAttributes) {
        this.pageId = pageId;
        this.entryPoints = entryPoints;
        this.engagementAttributes = engagementAttributes;
    }
}
