/*
 * Gson-mapped response body whose list_audio JSON array is read into a list of Music items.
 */
package com.FenleVan.VideoMakerSlideshow.api.response;

import com.FenleVan.VideoMakerSlideshow.model.Music;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicListResponse {
    @SerializedName("list_audio")
    private List<Music> musicList;

    public List<Music> getMusicList() {
        return musicList;
    }
}
