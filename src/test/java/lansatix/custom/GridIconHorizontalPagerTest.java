/*
 * Robolectric tests for the frame grid page: each test passes six frames, three columns, two rows
 * and a SCROLLABLE flag as arguments, then inspects the laid-out RecyclerView for cell size,
 * orientation and selection.
 */
package lansatix.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridIconHorizontalPagerTest {

    /**
     * JUnit creates a new test instance per method, so each test gets a fresh activity.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /** Six frames in a grid of 3 columns and 2 rows, with the given SCROLLABLE flag. */
    private RecyclerView grid(boolean scrollable) {
        // The theme is set before the fragment inflates its layout.
        host.setTheme(R.style.AppTheme);
        ArrayList<FrameItem> frames = new ArrayList<>();
        for (int i = 0; i < 6; i++) frames.add(new FrameItem());
        Bundle args = new Bundle();
        args.putSerializable("FRAME_DATA", frames);
        args.putInt("COLUMN", 3);
        args.putInt("ROW", 2);
        args.putBoolean("SCROLLABLE", scrollable);
        GridIconHorizontalPager.FrameFragment fragment = new GridIconHorizontalPager.FrameFragment();
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Draining the looper lets layout finish, so the grid and its cells have real sizes.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView().findViewById(R.id.recycler_list_frame);
    }

    /** Given FRAME_DATA, COLUMN and ROW, each cell is (width / COLUMN - no_space) x (height / ROW - no_space). */
    @Test
    public void framesAreLaidOutInCellsOfTheGridMinusTheSpace() {
        RecyclerView grid = grid(false);
        int noSpace = host.getResources().getDimensionPixelSize(R.dimen.no_space);
        // Guards against a vacuous pass, since with zero sizes the equalities below could hold
        // trivially.
        assertTrue(noSpace > 0 && grid.getWidth() > 0 && grid.getHeight() > 0);
        assertEquals(6, grid.getAdapter().getItemCount());
        View cell = grid.getLayoutManager().findViewByPosition(0);
        // Integer division truncates: with a 300 px grid and a no_space of 4, each cell is 300 / 3
        // - 4 = 96 px wide.
        assertEquals(grid.getWidth() / 3 - noSpace, cell.getWidth());
        assertEquals(grid.getHeight() / 2 - noSpace, cell.getHeight());
    }

    /** Scrolling alone keeps the grid vertical, and after two taps only the last cell is selected. */
    @Test
    public void scrollingGridStaysVerticalAndOnlyTheTappedCellIsSelected() {
        RecyclerView grid = grid(true);
        // Even with SCROLLABLE true, the grid's layout manager keeps vertical orientation.
        assertEquals(RecyclerView.VERTICAL, ((GridLayoutManager) grid.getLayoutManager()).getOrientation());

        assertTrue(grid.getLayoutManager().findViewByPosition(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getLayoutManager().findViewByPosition(1).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping cell 1 after cell 0 moves the selection, so the first cell must be deselected.
        assertFalse(grid.getLayoutManager().findViewByPosition(0).isSelected());
        assertTrue(grid.getLayoutManager().findViewByPosition(1).isSelected());
    }
}
