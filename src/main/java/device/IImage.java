package device;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Encapsulates the generic image information.
 */
public interface IImage {
    /**
     * Flags that say whether an image may be rotated when loaded.
     */
    boolean NO_ROTATE = false;
    boolean ROTATE_AS_NEEDED = true;
    int UNCONSTRAINED = -1;

    /**
     * Caps at 512 * 384 = 196,608 pixels.
     */
    int THUMBNAIL_MAX_NUM_PIXELS = 512 * 384;
    int THUMBNAIL_TARGET_SIZE = 320;

    /**
     * Caps at 128 * 128 = 16,384 pixels.
     */
    int MINI_THUMB_MAX_NUM_PIXELS = 128 * 128;
    int MINI_THUMB_TARGET_SIZE = 96;

    /**
     * Returns the URI of the full-size image
     */
    Uri fullSizeImageUri();
    /**
     * Returns the image's mini-thumbnail
     */
    Bitmap miniThumbBitmap();
    
    /** Time taken. */
    long getDateTaken();
}
