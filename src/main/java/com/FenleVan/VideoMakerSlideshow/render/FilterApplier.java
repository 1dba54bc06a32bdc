/*
 * Turns a source bitmap into a filtered copy for a chosen FilterType using the GPUImage library.
 * applyFilter maps the type to one configured GPUImageFilter, calling two private helpers for the
 * lookup-table and bilateral filters, then runs that filter through a fresh GPUImage over the
 * source. The class holds no fields, so calls share no state.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.FenleVan.VideoMakerSlideshow.render.BitmapCache.FilterType;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

class FilterApplier {
    /**
     * Builds a new GPUImage on every call. NONE returns the very same source object before any
     * GPUImage work; every other type returns the bitmap produced by GPUImage.
     */
    public Bitmap applyFilter(Context context, Bitmap sourceBitmap, FilterType filterType) {
        Bitmap outputBitmap;

        GPUImageFilter filter = null;

        // Switching on a null filterType throws NullPointerException before any filter is built.
        switch (filterType) {
            case NONE:
                return sourceBitmap;

            case AMATORKA:
                // The context is needed here only to decode the lookup-table drawable.
                filter = createAmatorkaFilter(context);
                break;

            case BEAUTY:
                filter = createBeautyFilter();
                break;

            case BMW:
                // BMW maps to plain grayscale conversion with default settings.
                filter = new GPUImageGrayscaleFilter();
                break;

            case SWIRL:
                filter = new GPUImageSwirlFilter();
                break;

            case BRIGHTNESS:
                // Brightness offset of 0.3 on the filter's scale, where 0.0 leaves pixels
                // unchanged.
                filter = new GPUImageBrightnessFilter(0.3f);
                break;

            case LAPLACIAN:
                filter = new GPUImageLaplacianFilter();
                break;

            case MONOCHROME:
                // Full intensity (1.0) with the RGBA tint colour 0.6, 0.45, 0.3, 1.0.
                filter = new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
                break;

            case CGA_COLORSPACE:
                filter = new GPUImageCGAColorspaceFilter();
                break;

            case VIGNETTE:
                // Vignette centred at the middle of the image in normalized coordinates, shading
                // toward black, with the fade running from 0.2 to 0.75 of the distance from the
                // centre.
                filter = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, 0.2f, 0.75f);
                break;

            case WHITE_BALANCE:
                // Temperature 5000 with zero tint.
                filter = new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
                break;

            case DILATION:
                filter = new GPUImageDilationFilter();
                break;

            case KUWAHARA:
                filter = new GPUImageKuwaharaFilter();
                break;

            case RGB_DILATION:
                filter = new GPUImageRGBDilationFilter();
                break;

            case SKETCH:
                filter = new GPUImageSketchFilter();
                break;

            case TOON:
                filter = new GPUImageToonFilter();
                break;

            case SMOOTH_TOON:
                filter = new GPUImageSmoothToonFilter();
                break;

            case BULGE_DISTORTION:
                filter = new GPUImageBulgeDistortionFilter();
                break;

            case HAZE:
                filter = new GPUImageHazeFilter();
                break;

            case NON_MAXIMUM_SUPPRESSION:
                filter = new GPUImageNonMaximumSuppressionFilter();
                break;

            case FALSE_COLOR:
                filter = new GPUImageFalseColorFilter();
                break;

            case COLOR_BALANCE:
                filter = new GPUImageColorBalanceFilter();
                break;

            case LEVELS_FILTER_MIN: {
                // The levels filter is held in its own typed local so setMin, which GPUImageFilter
                // lacks, can be called; filter points at the same object, so the setting is
                // applied. The braces keep that local scoped to this case.
                GPUImageLevelsFilter gpuImageFilter = new GPUImageLevelsFilter();
                filter = gpuImageFilter;
                // Sets min, mid and max to 0.0, 3.0 and 1.0 for the red, green and blue channels
                // together.
                gpuImageFilter.setMin(0.0f, 3.0f, 1.0f);
            }
            break;

            case HALFTONE:
                filter = new GPUImageHalftoneFilter();
                break;

        }

        // The image and filter are both set before getBitmapWithFilterApplied, which renders the
        // source through the filter and returns the result as a bitmap.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(sourceBitmap);
        gpuImage.setFilter(filter);
        outputBitmap = gpuImage.getBitmapWithFilterApplied();

        return outputBitmap;
    }

    /**
     * Builds a colour lookup filter whose table image is decoded from the lookup_amatorka
     * drawable; the decode happens on every AMATORKA call, as nothing caches the bitmap.
     */
    private GPUImageFilter createAmatorkaFilter(Context context) {
        GPUImageLookupFilter filterAmatorka = new GPUImageLookupFilter();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka);
        filterAmatorka.setBitmap(bitmap);
        return filterAmatorka;
    }

    /**
     * Builds a bilateral smoothing filter with a fixed distance normalization factor of 2.0;
     * beautyLevel is a local constant, so callers cannot vary it.
     */
    private GPUImageFilter createBeautyFilter() {
        float beautyLevel = 2.0f;
        GPUImageBilateralFilter beautyFilter = new GPUImageBilateralFilter();
        beautyFilter.setDistanceNormalizationFactor(beautyLevel);
        return beautyFilter;
    }
}
