/*
 * Item click callback that also receives the computed grid cell size.
 */
package lansatix.callback;

public interface GridSizeListener extends ItemClickListener {
    void onSizeChanged(int width, int height);
}
