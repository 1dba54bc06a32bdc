/*
 * Two fixed thumbnail heights, 100 and 300, each read through getHeight.
 */
package lansatix;

public enum  ThumbHeight {
    HEIGHT_100DP(100),
    HEIGHT_300DP(300);
    private int height;
    ThumbHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
