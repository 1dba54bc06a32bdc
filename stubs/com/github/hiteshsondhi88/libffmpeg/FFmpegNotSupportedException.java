// Stand-in for the FFmpeg Android wrapper's FFmpegNotSupportedException (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
