package filesharing;

import app.config.FeatureFlags;
import app.resources3.IntegerResourceIds;

/**
 * How a shared image is prepared: the longer side of the sent image and of its thumbnail, in
 * pixels, and the JPEG quality of the sent image.
 */
public class ImageConfig {
    public final int compressionRate = FeatureFlags.getInt(IntegerResourceIds.full_image_compression_rate);
    public final int fullImageLongerDimension = FeatureFlags.getInt(IntegerResourceIds.full_image_longer_dimension_resize);
    public final int thumbnailLongerDimension = FeatureFlags.getInt(IntegerResourceIds.thumbnail_longer_dimension_resize);
}
