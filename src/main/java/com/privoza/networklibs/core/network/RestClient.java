package com.privoza.networklibs.core.network;

import android.util.Log;

import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.ApiService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit service per interface, on NetworkConfig's base URL: getInstance() serves ApiService,
 * getInstance(Class) any other endpoint interface (e.g. the app's MusicService). A client is built
 * again when the base URL has changed since it was made.
 */
public class RestClient<T> {
    private static final String TAG = "RestClient";
    private static final Map<Class<?>, RestClient<?>> instances = new HashMap<>();

    private final String baseUrl;
    private final T service;

    RestClient(Class<T> serviceClass, int timeoutSeconds) {
        baseUrl = NetworkConfig.getBaseUrl();
        service = createRetrofit(baseUrl, timeoutSeconds).create(serviceClass);
    }

    public static RestClient<ApiService> getInstance() {
        return getInstance(ApiService.class);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> RestClient<T> getInstance(Class<T> serviceClass) {
        RestClient<T> client = (RestClient<T>) instances.get(serviceClass);
        if (client == null || !client.baseUrl.equals(NetworkConfig.getBaseUrl())) {
            client = new RestClient<>(serviceClass, 0);
            instances.put(serviceClass, client);
        }
        return client;
    }

    public T getService() {
        return service;
    }

    public T getCustomService() {
        return service;
    }

    /**
     * Builds Retrofit with a String converter (plain-text answers such as getLocalISO) ahead of
     * Gson (every JSON model). timeoutSeconds of 0 keeps OkHttp's default timeouts.
     */
    static Retrofit createRetrofit(String baseUrl, int timeoutSeconds) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (timeoutSeconds > 0) {
            builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        }
        if (NetworkConfig.isDebug()) {
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                Log.d(TAG, "--> " + request.method() + " " + request.url());
                Response response = chain.proceed(request);
                Log.d(TAG, "<-- " + response.code() + " " + request.url());
                return response;
            });
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Reads a String body as the answer's trimmed text; leaves every other type to Gson.
     */
    static final class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            if (type != String.class) return null;
            return (Converter<ResponseBody, String>) body -> body.string().trim();
        }
    }
}
