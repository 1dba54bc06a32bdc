package host;

import android.graphics.Bitmap;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in for the device's GPU under GPUImage, not a filter: GPUImage draws its filters with
 * OpenGL on an EGL surface, which the host has no library for. The filtered-bitmap call hands back
 * the photo it was given and notes which filter was to be drawn on it (a copy of the photo). A test
 * lists it in its {@code @Config(shadows)} with {@code instrumentedPackages} GPUImage's package.
 */
@Implements(GPUImage.class)
public class DeviceGpu {
    /** The filters the app had drawn since the list was cleared, each with the photo it was given. */
    public static final List<Map.Entry<GPUImageFilter, Bitmap>> drawn = new ArrayList<>();

    @RealObject private GPUImage gpuImage;

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // Appends under the list's lock. A test that reads drawn while filtering may still be
        // running should hold the same lock.
        synchronized (drawn) {
            // Stores an immutable copy, because the same bitmap object is handed back to the app.
            drawn.add(new SimpleEntry<>(ReflectionHelpers.getField(gpuImage, "mFilter"), bitmap.copy(bitmap.getConfig(), false)));
        }
        // The photo comes back unfiltered.
        return bitmap;
    }
}
