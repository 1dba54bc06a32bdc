/*
 * Nested holders take their ids from the app's generated R class, so library code names its
 * layouts, views and dimension through LibResources.
 */
package lansatix.util;

import com.videomaker.photos.music.videoeditor.slideshow.R;

/**
 * The lansatix library's resource ids, which live in the app's resources.
 */
public class LibResources {

    /**
     * Layouts the library inflates, each equal to the matching R.layout id.
     */
    public static class LayoutIds {
        public static final int lib_fragment_frame = R.layout.lib_fragment_frame;
        public static final int lib_item_choose_frame = R.layout.lib_item_choose_frame;
    }

    public static class ViewIds {
        public static final int recycler_list_frame = R.id.recycler_list_frame;
        public static final int root_item_choose_frame = R.id.root_item_choose_frame;
        public static final int image_frame = R.id.image_frame;
        public static final int image_girl = R.id.image_girl;
    }

    public static class DimenIds {
        public static final int no_space = R.dimen.no_space;
    }
}
