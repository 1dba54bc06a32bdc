package com.privoza.networklibs.core;

import com.privoza.networklibs.core.model.Data;
import com.privoza.networklibs.core.model.ListMoreApp;
import com.privoza.networklibs.core.model.MoreAppFullBanner;
import com.privoza.networklibs.core.model.MoreAppSuggest;
import com.privoza.networklibs.core.network.NetResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Content-server endpoints. Paths are relative to NetworkConfig's base URL; the lists are localized
 * by the locale query value. getLocalISO and getListSticker take their URL or path from the caller.
 */
public interface ApiService {
    @GET("App/PhotoEditor/Fonts/get_font_packs.php")
    Call<NetResponse<Data>> getListFontPacks(@Query("package_name") String packageName,
                                             @Query("api_key") String apiKey);

    @GET("App/MoreApp/get_more_app_full_banner.php")
    Call<NetResponse<MoreAppFullBanner>> getMoreAppFullBanner(@Query("locale") String lang);

    @GET("App/MoreApp/get_more_app_suggest.php")
    Call<NetResponse<MoreAppSuggest>> getMoreAppSuggest(@Query("locale") String lang);

    @GET("App/MoreApp/get_more_game_suggest.php")
    Call<NetResponse<MoreAppSuggest>> getMoreGameSuggest(@Query("locale") String lang);

    @GET("App/MoreApp/get_list_more_app_with_desc.php")
    Call<NetResponse<ListMoreApp>> getListMoreAppWithDesc(@Query("package_name") String packageName,
                                                          @Query("locale") String lang);

    @GET("App/VideoEditor/Ads/get_navigate_ads.php")
    Call<NetResponse<Data>> getNavigateAds(@Query("package_name") String packageName);

    /** Plain-text answer: the caller's country as an ISO code, e.g. "US". */
    @GET
    Call<String> getLocalISO(@Url String url);

    @GET
    Call<NetResponse<Data>> getListSticker(@Url String path, @Query("locale") String lang);
}
