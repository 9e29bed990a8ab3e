package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import events.LinkPreview;

/**
 * The link previews already read, in memory, under the link they were read for: a row shown again
 * shows its preview without fetching the page. The least recently used of more than 50 goes.
 */
public class LinkPreviewCache {
    public static final int MAX_ENTRIES = 50;
    private static final LinkPreviewCache instance = new LinkPreviewCache();

    private final Map<String, LinkPreview> previews = new LinkedHashMap<String, LinkPreview>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, LinkPreview> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static LinkPreviewCache getInstance() {
        return instance;
    }

    public synchronized LinkPreview get(String url) {
        return previews.get(url);
    }

    public synchronized void put(LinkPreview preview) {
        previews.put(preview.getUrl(), preview);
    }
}
