/*
 * Creates a source through a static factory; getLabel returns an empty string for every instance.
 */
package app.net;

import android.content.Context;

import java.net.URL;

public class UrlSource
{
    public static UrlSource create(Context ctx, URL url) {
        return new UrlSource();
    }

    public String getLabel() {
        return "";
    }
}
