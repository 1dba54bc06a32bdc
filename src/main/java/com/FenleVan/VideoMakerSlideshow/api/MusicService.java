/*
 * Retrofit interface with two GET endpoints, one for an audio list and one for themes. Each takes
 * a locale query parameter and returns a call whose body is wrapped in NetResponse.
 */
package com.FenleVan.VideoMakerSlideshow.api;

import com.FenleVan.VideoMakerSlideshow.api.response.MusicListResponse;
import com.FenleVan.VideoMakerSlideshow.api.response.ThemeResponse;
import com.privoza.networklibs.core.network.NetResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MusicService {
    @GET("App/VideoEditor/Audio/video_get_audio.php")
    Call<NetResponse<MusicListResponse>> getAudio(@Query("locale") String lang);

    @GET("App/VideoEditor/Themes/video_get_themes.php")
    Call<NetResponse<ThemeResponse>> getThemes(@Query("locale") String lang);
}
