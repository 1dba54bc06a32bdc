/*
 * Gson-mapped body holding the list_themes JSON array as ThemeOnline items; the getter returns
 * null if that field was absent.
 */
package com.FenleVan.VideoMakerSlideshow.api.response;

import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThemeResponse {
    @SerializedName("list_themes")
    private List<ThemeOnline> themeList;

    public List<ThemeOnline> getThemeList() {
        return themeList;
    }
}
