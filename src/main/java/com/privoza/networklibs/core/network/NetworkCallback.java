package com.privoza.networklibs.core.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that reports a successful response with a body to onSuccess, and any other
 * answer or a failed call to onFailed. Retrofit delivers both on the main thread.
 */
public abstract class NetworkCallback<T> implements Callback<T> {

    public abstract void onSuccess(T data);

    public abstract void onFailed(NetworkError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (response.isSuccessful() && body != null) {
            onSuccess(body);
        } else {
            onFailed(new NetworkError(response.code(), response.message()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // -1 marks a call that got no HTTP answer (no connection, timeout, unreadable body).
        onFailed(new NetworkError(-1, t.getMessage()));
    }
}
