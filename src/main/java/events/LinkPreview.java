package events;

/**
 * The preview card of a link: what the linked page says about itself.
 */
public class LinkPreview {
    public final String url;
    public final String originalUrl;
    public final String title;
    public final String description;
    public final String imageUrl;
    public final String siteName;

    public LinkPreview(String url, String originalUrl, String title, String description, String imageUrl, String siteName) {
        this.url = url;
        this.originalUrl = originalUrl;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.siteName = siteName;
    }

    public String getUrl() {
        return url;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSiteName() {
        return siteName;
    }
}
