/*
 * Serializable holder for one frame's image URL, so a list of frames can travel in a Bundle.
 */
package lansatix.custom;

import java.io.Serializable;

public class FrameItem implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
