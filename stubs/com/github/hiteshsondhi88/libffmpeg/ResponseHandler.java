// Stand-in for the FFmpeg Android wrapper's ResponseHandler (com.github.hiteshsondhi88.libffmpeg; the
// served package ships only Android binaries).
package com.github.hiteshsondhi88.libffmpeg;

public interface ResponseHandler {
    void onStart();

    void onFinish();
}
