/*
 * Supplies an AdapterView with one cell per image in a single sticker pack. getView reuses
 * recycled cells through a tag holder and then picks the image source: a bundled asset path for
 * asset packs, the extracted local folder when it holds exactly the pack's image count, and
 * otherwise the server thumbnail. The helper methods build those paths from the pack folder and a
 * 1-based image number.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter.sticker;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import lansatix.util.DeviceUtils;

import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.model.ListSticker;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.util.Locale;

public class StickerPhotoAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ListSticker sticker = null;
    private int imageCount = 0;
    private String folder;

    /**
     * listSticker must be non-null, since its getters run at once; the cell count and the folder
     * used for paths are read only here.
     */
    public StickerPhotoAdapter(Activity act, ListSticker listSticker) {
        activity = act;
        sticker = listSticker;
        inflater = LayoutInflater.from(activity);
        imageCount = sticker.getTotalImage();
        folder = sticker.getFolder();
    }

    private static class PhotoHolder {
        private ImageView image;
    }

    @Override
    public int getCount() {
        return imageCount;
    }

    @Override
    public Object getItem(int arg0) {
        return getSticker(arg0);
    }

    public ListSticker getSticker(int arg0) {
        // The index is ignored: every position returns the same pack, and getItemId gives 0 for
        // all.
        return sticker;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View vView, ViewGroup parent) {
        View vi = vView;
        PhotoHolder holder;
        // Only a freshly inflated cell gets sized and tagged; a recycled cell already carries its
        // holder.
        if (vView == null) {
            vi = inflater.inflate(R.layout.item_sticker_photo, parent, false);
            holder = new PhotoHolder();
            holder.image = vi.findViewById(R.id.image_sticker);

            applyThumbSize(holder.image);
            vi.setTag(holder);
        }
        holder = (PhotoHolder) vi.getTag();
        if (sticker.isAssetFile()) {
            if (!TextUtils.isEmpty(sticker.getTypeSticker())) {
                String fileSrc;
                if (sticker.getTypeSticker().equals("ARTWORK")) {
                    fileSrc = "file:///android_asset/stickers/" +
                            "ARTWORKS/%s/artwork_%d.png";
                } else {
                    fileSrc = "file:///android_asset/stickers/" +
                            "%s/image_%d.png";
                }
                String filePath = String.format(Locale.getDefault(), fileSrc, folder, (position + 1));

                DeviceUtils.loadImage(activity,holder.image,filePath);

            }
        } else {
            String type = sticker.getTypeSticker();
            // Use the extracted local copy when it is complete, otherwise the remote thumbnail
            if (hasAllImages(getFolderUrl(sticker), sticker.getTotalImage())) {

                // Position 0 maps to the extracted folder path ending in image_1.png.
                String imageUrl = getImageUrl(sticker, position);
                DeviceUtils.loadImage(activity,holder.image,imageUrl);
            } else if (!TextUtils.isEmpty(type)) {

                String thumbUrl = getThumbUrl(sticker, position);

                DeviceUtils.loadImage(activity,holder.image,thumbUrl);
            }
        }
        return vi;
    }

    /**
     * For folder F and position 0 this is the base URL followed by
     * App/VideoEditor/Stickers/Sticker_List_Thumb/F/image_1.png.
     */
    private String getThumbUrl(ListSticker sticker, int position) {
        return NetworkConfig.getBaseUrl() + "App/VideoEditor/Stickers/Sticker_List_Thumb/" + sticker.getFolder() + "/"
                + "image_" + (position + 1) + ".png";
    }

    private String getFolderUrl(ListSticker item) {
        String dir = StoragePaths.extractDir + "/" + item.getFolder();

        return dir;
    }

    private String getImageUrl(ListSticker item, int index) {
        String folderUrl = getFolderUrl(item);
        return folderUrl
                + "/" + "image_" + (index + 1) + ".png";
    }

    private void applyThumbSize(ImageView image) {
        // Padding is 4dp on each side; the height is a fifth of the screen width minus four
        // paddings, so with a 1080-pixel width and dpToPx giving 8 the height is 216 - 32 = 184
        // pixels.
        int padding = (int) DeviceUtils.dpToPx(4.0f, activity);
        image.setPadding(padding, padding, padding, padding);
        image.getLayoutParams().height = DeviceUtils.getDisplayMetrics().widthPixels / 5 - padding * 4;
    }

    /**
     * listFiles returns null when the path is missing or not a directory, which gives false;
     * otherwise the file count must equal number exactly, so extra or missing files both fail.
     */
    private boolean hasAllImages(String folder, int number) {
        File root = new File(folder);

        if (root.listFiles() == null) {
            return false;
        }
        return root.exists() && root.listFiles().length == number;
    }

}
