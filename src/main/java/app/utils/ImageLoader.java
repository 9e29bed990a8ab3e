package app.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Loads an image from its address into a view through the SDK's Picasso.
 */
public class ImageLoader {
    public final Context context;
    public RequestCreator request;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        request = PicassoProvider.INSTANCE.getPicasso(context).load(url);
        return this;
    }

    /** The view keeps what it shows until the image is loaded. */
    public ImageLoader placeholder() {
        request.noPlaceholder();
        return this;
    }

    public ImageLoader transform(Transformation transformation) {
        request.transform(transformation);
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }

    /** The picture shown when the image cannot be loaded. */
    public ImageLoader error(int drawableRes) {
        request.error(drawableRes);
        return this;
    }

    public ImageLoader resize(int width, int height) {
        request.resize(width, height);
        return this;
    }

    public ImageLoader centerCrop() {
        request.centerCrop();
        return this;
    }

    public ImageLoader noFade() {
        request.noFade();
        return this;
    }

    public void into(ImageView view, Callback callback) {
        request.into(view, callback);
    }
}
