/*
 * Fixed card heights of 50, 100 and 250, each read through getHeight.
 */
package lansatix;

public enum  CardHeight {
    HEIGHT_50DP(50),
    HEIGHT_100DP(100),
    HEIGHT_250DP(250);
    private int height;
    CardHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
