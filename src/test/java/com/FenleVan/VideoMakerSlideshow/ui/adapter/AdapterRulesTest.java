/*
 * Robolectric tests that host four RecyclerView adapters in a themed AppCompatActivity, tap their
 * rows and check the positions the adapters report to their listeners. setUp builds the activity.
 * show() attaches an adapter and forces a layout pass. row() then fetches the bound item views
 * that the taps are made on. After the data changes, relayout has to run again before row() is
 * called.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.model.VideoFolder;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup() runs it through create, start and
        // resume, so any layout inflated later resolves its attributes against AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    /**
     * Returns the list only after a full layout, so view holders exist for the positions on screen
     * and row() can find them.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        relayout(list);
        return list;
    }

    private static void relayout(RecyclerView list) {
        // An exact 720 x 8000 px size makes the list tall enough to lay out every row of these
        // short lists. Idling the main looper then runs any work posted during layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so this throws unless show() or relayout() ran after the last data change.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Only the path is set, and it is the only field these tests read back.
     */
    private static LocalImage photo(String path) {
        LocalImage image = new LocalImage();
        image.setPath(path);
        return image;
    }

    /** The strip's X reports the tapped row, so the picker drops exactly that photo and keeps the rest in order. */
    @Test
    public void photoStripRemovesTheTappedPhotoAndKeepsTheOrder() {
        List<LocalImage> chosen = new ArrayList<>(Arrays.asList(photo("/a.jpg"), photo("/b.jpg"), photo("/c.jpg")));
        LocalImageChooseAdapter adapter = new LocalImageChooseAdapter(activity, chosen);
        RecyclerView list = show(adapter);
        // The listener removes the reported position from the same list the adapter was built
        // with, then calls notifyDataSetChanged. The count asserts expect the adapter to see that
        // list.
        adapter.setListener(position -> {
            chosen.remove(position);
            adapter.notifyDataSetChanged();
        });

        // Trace: tapping row 1 removes /b.jpg, leaving [/a.jpg, /c.jpg]. relayout rebinds the rows
        // before the next lookup. Tapping row 0 then leaves [/c.jpg].
        assertTrue(row(list, 1).findViewById(R.id.imgRemove).performClick());
        relayout(list);
        assertEquals(2, adapter.getItemCount());
        assertEquals("/a.jpg", chosen.get(0).getPath());
        assertEquals("/c.jpg", chosen.get(1).getPath());

        row(list, 0).findViewById(R.id.imgRemove).performClick();
        relayout(list);
        assertEquals(1, chosen.size());
        assertEquals("/c.jpg", chosen.get(0).getPath());
    }

    /** Row 1 is the ad; the folder rows around it report folder indexes, not row numbers. */
    @Test
    public void videoFolderListHasItsAdInRowOne() {
        List<VideoFolder> folders = new ArrayList<>();
        for (String name : new String[]{"Camera", "Movies", "Trips"}) {
            // Each folder holds a single video whose path is built from the folder name.
            folders.add(new VideoFolder(name, new ArrayList<>(Arrays.asList(new Video(0, "/" + name + "/v.mp4", "v.mp4", 1000)))));
        }
        VideoFolderAdapter adapter = new VideoFolderAdapter(activity, folders);
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnVideoFolderClickListener(clicked::add);
        RecyclerView list = show(adapter);

        // Three folders plus one ad row give 4 items, and row 1 has view type 1. Rows after the ad
        // shift back by one: rows 0, 2 and 3 report folder indexes 0, 1 and 2.
        assertEquals(4, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(1));
        row(list, 0).performClick();
        row(list, 2).performClick();
        row(list, 3).performClick();
        assertEquals(Arrays.asList(0, 1, 2), clicked);
    }

    /** Same rule for a folder's videos: row 1 is the ad, the rest map back to the list. */
    @Test
    public void videoListHasItsAdInRowOne() {
        List<Video> videos = new ArrayList<>();
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) videos.add(new Video(0, "/v/" + name, name, 5000));
        VideoListAdapter adapter = new VideoListAdapter(activity, videos, 1, false);
        List<Integer> clicked = new ArrayList<>();
        adapter.setListener(new VideoListAdapter.VideoActionListener() {
            @Override public void onItemClick(int position) { clicked.add(position); }
            @Override public void onDeleteClick(int position) { }
        });
        RecyclerView list = show(adapter);

        assertEquals(4, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(1));
        // The taps go to root_my_video, not the item view. Row 3 maps to video 2 and row 0 to
        // video 0, recorded in tap order.
        row(list, 3).findViewById(R.id.root_my_video).performClick();
        row(list, 0).findViewById(R.id.root_my_video).performClick();
        assertEquals(Arrays.asList(2, 0), clicked);
    }

    /** Home's new-themes strip: a tap on a tile (bound through its ViewBinding) reports that tile. */
    @Test
    public void homeThemeStripReportsTheTappedTheme() {
        List<ThemeOnline> themes = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ThemeOnline theme = new ThemeOnline();
            // Ids start at 2, so the asserted value 1 can only be the tile's position, not its id.
            theme.setId(i + 2);
            theme.setName("Theme " + i);
            theme.setThumb("t" + i + ".jpg");
            themes.add(theme);
        }
        ThemeNewMenuAdapter adapter = new ThemeNewMenuAdapter(activity, themes);
        List<Integer> picked = new ArrayList<>();
        adapter.setListener(picked::add);
        RecyclerView list = show(adapter);

        assertEquals("Theme 1", ((TextView) row(list, 1).findViewById(R.id.tvNameCategory)).getText().toString());
        assertTrue(row(list, 1).findViewById(R.id.container).performClick());
        assertEquals(Arrays.asList(1), picked);
    }
}
