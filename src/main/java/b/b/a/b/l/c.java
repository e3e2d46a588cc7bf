package b.b.a.b.l;

import android.graphics.Bitmap;

import b.b.a.b.j.f;

/**
 * Hands the bitmap to the target unchanged; the options argument is ignored.
 */
public final class c implements a_2 {

    @Override
    public void a(Bitmap bitmap, b.b.a.b.n.a_2 imageAware, f options) {
        imageAware.a(bitmap);
    }
}
