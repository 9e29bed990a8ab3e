package app.network;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import core.Logger;

public class SampleCache {

    public Map entries;

    public final EntryObserver observer;

    public static String tag;

    public static String warnTag;
    public EventSource source;

    public static void initStrings(boolean booleanValue) {
        if (booleanValue) {
            SampleCache.initStrings(false);
        }
        tag = StringTable.decodeString("");
        errorTag = StringTable.decodeString("");
        warnTag = StringTable.decodeString("");
    }

    public static String errorTag;
    public class EntryObserver implements java.util.Observer {

        public static String logTag;
        public static String warnMessage;

        static {
            EntryObserver.initStrings(false);
        }

        @Override
        public void update(Observable observable, Object obj) {

            try {
                if (obj == null) {
                    return;
                }
                if (!(obj instanceof NetworkSample)) {
                    return;
                }
                NetworkSample sample = (NetworkSample) obj;
                if (entries.containsKey(sample.getId()) || entries.size() < 15) {
                    entries.put(
                            sample.getId(),
                            new NetworkSample(
                                    sample.getId(),
                                    sample.getName(),
                                    sample.getValueB(),
                                    sample.getValueC(),
                                    sample.getValueD(),
                                    sample.getValueE()
                            )
                    );
                }
            } catch (Exception e) {
                Logger.warn(logTag, warnMessage, e);
                ErrorReporter.report(e);
            }
        }
        public static void initStrings(boolean booleanValue) {
            if (booleanValue) {
                EntryObserver.initStrings(false);
            }
            logTag = StringTable.decodeString("");
            warnMessage = StringTable.decodeString("");
        }
    }

    static {
        SampleCache.initStrings(false);
    }

    public SampleCache() {
        this.entries = new HashMap();
        this.observer = new EntryObserver();
        this.source = new EventSource();
        this.source.addObserver(this.observer);
    }

    public void close() {
        this.source.deleteObservers();
        this.source = null;
    }

    public String serialize() {
        try {
            StringBuilder builder = new StringBuilder();

            for (NetworkSample name : (Collection<NetworkSample>) this.entries.values()) {
                builder.append(name.getId());
                builder.append("");
                builder.append(name.getName());
                builder.append("");
                builder.append(name.getValueB());
                builder.append("");
                builder.append(name.getValueC());
                builder.append("");
                builder.append(name.getValueD());
                builder.append("");
                builder.append(name.getValueE());
                builder.append("");
            }
            return builder.toString();
        } catch (Exception e) {
            Logger.error(warnTag, errorTag, e);
            ErrorReporter.report(e);
            return "";
        }
    }

    public EventSource getSource() {

        if (this.source == null) {
            Logger.warn(warnTag, tag);
        }
        return this.source;
    }

    public void clear() {
        this.entries.clear();
    }
}
