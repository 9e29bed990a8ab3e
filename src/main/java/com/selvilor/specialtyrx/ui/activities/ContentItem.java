/*
 * Plain data holder for one content entry: a code, label, summary, long timestamp and two sets of
 * tags and categories, each exposed both as a public field and through a getter and setter pair.
 */
package com.selvilor.specialtyrx.ui.activities;

import java.util.Set;

public class ContentItem {
    public String code;
    public String label;
    public long timestamp;
    public String summary;
    /**
     * Raw Set with no element type, so callers must cast whatever they read from tags or
     * categories.
     */
    public Set tags;
    public Set categories;


    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Set getCategories() {
        return categories;
    }

    public String getSummary() {
        return summary;
    }

    public Set getTags() {
        return tags;
    }

    public String getCode() {
        return code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCategories(Set categories) {
        this.categories = categories;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTags(Set tags) {
        this.tags = tags;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
