package b.b.a.b.l;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Hands the bitmap to the target unchanged; the options argument is ignored.
 */
public final class c implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom options) {
        imageAware.setImageBitmap(bitmap);
    }
}
