// Corrects the host's asset listing: Robolectric's binary AssetManager lists every file below a folder by its nested
// path ("thelove/theme.json"); a device lists the folder's immediate children (files and folder names), once each.
package host;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        // null (nothing listed at that path) passes through unchanged.
        if (names == null) return null;
        TreeSet<String> children = new TreeSet<>();
        // Keeps the part before the first "/": "thelove/theme.json" gives "thelove". The TreeSet
        // removes repeats and sorts the names.
        for (String name : names) children.add(name.split("/", 2)[0]);
        return children.toArray(new String[0]);
    }
}
