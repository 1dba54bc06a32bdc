/*
 * Encodes frames drawn by the shared SlideshowRenderer into an H.264 video track that MediaMuxer
 * writes to an MP4 file. Callers run prepare with the output file, then drawFrame once per frame,
 * then finish; cancel clears the running flag. Each drawFrame drains output the codec already
 * produced, then draws onto the codec's input surface; drainEncoder adds the muxer track when the
 * output format arrives and stamps samples from its own 30 fps counter.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import lansatix.util.Logger;

class VideoEncoder {

    /**
     * Cleared by cancel or a failed muxer open; drawFrame then returns at once and drain loops
     * stop.
     */
    private boolean running = true;
    /**
     * Microsecond timestamp of the next written sample; it starts at 0 and prepare does not reset
     * it.
     */
    private long ptsUs;
    private int trackIndex;
    private boolean muxerStarted;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private MediaCodec.BufferInfo bufferInfo;
    private Surface inputSurface;

    private SlideshowRenderer renderer;

    VideoEncoder() {
        running = true;
        renderer = SlideshowRenderer.getInstance();
    }

    void prepare(File photoVideoFile) {
        Logger.info("ConcatImageUtils", "prepareEncoder() ");

        String MIME_TYPE = "video/avc";

        bufferInfo = new MediaCodec.BufferInfo();
        // Width and height are read from the shared renderer at this point; COLOR_FormatSurface
        // makes the encoder read frames from a Surface.
        MediaFormat videoFormat = MediaFormat.createVideoFormat(MIME_TYPE, renderer.getViewWidth(), renderer.getViewHeight());
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        // Only widths of exactly 720 or 1088 change this; a 720×1280 view gets 0.25 × 30 × 921,600
        // = 6,912,000.
        int bitRate = 2000000;
        if (renderer.getViewWidth() == 720) {
           bitRate = computeBitrate(0.25f, renderer.getViewWidth(), renderer.getViewHeight());
        } else if (renderer.getViewWidth() == 1088) {
           bitRate = computeBitrate(0.15f, renderer.getViewWidth(), renderer.getViewHeight());
        }

        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);

        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            Logger.error("ConcatImageUtils", "prepareEncoder() > Encoder if the codec cannot be created. ");
            e.printStackTrace();
        }

        encoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows createInputSurface only between configure and start.
        inputSurface = encoder.createInputSurface();
        if (inputSurface == null) {
            // A device codec always gives one; without it (e.g. on the JVM) no frame is drawn.
            Logger.warn("ConcatImageUtils", "prepareEncoder() > no input surface: frames are drawn on a device only");
        }

        encoder.start();

        try {
            muxer = new MediaMuxer(photoVideoFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Logger.error("ConcatImageUtils", "prepareEncoder() > MediaMuxer if failed to open the file for write.");
            e.printStackTrace();
            // Stops later drawing, and the release below frees the encoder and its surface.
            running = false;
            releaseEncoder();
        }

        // The first INFO_OUTPUT_FORMAT_CHANGED then adds the track and starts the muxer.
        trackIndex = -1;
        muxerStarted = false;
    }

    /**
     * Synchronized, so two calls on one encoder never overlap; presentationTimeInMs is only passed
     * to drawAll, as sample times come from ptsUs.
     */
    synchronized void drawFrame(int presentationTimeInMs) {
        if (!running) return;

        try {
            // Collects already encoded output before adding a frame, freeing codec buffers; an
            // IllegalStateException is only logged.
            drainEncoder(false);
        } catch (IllegalStateException e) {
            Logger.error("ConcatImageUtils", "concatImage: > IllegalStateException: " + e.getMessage());
            e.printStackTrace();
        }

        if (inputSurface != null) {
            Canvas canvas = inputSurface.lockCanvas(null);
            if (canvas != null) {
                // render video to file
                renderer.drawAll(canvas, presentationTimeInMs, renderer.getViewWidth(), renderer.getViewHeight());
                // Posting hands the drawn frame to the encoder as its next input.
                inputSurface.unlockCanvasAndPost(canvas);
            }
        }
    }

    void finish() {
        Logger.info("ConcatImageUtils", "finishConcatImage() ");

        try {
            // With endOfStream true, empty waits do not end the drain, so it runs until the codec
            // flags end of stream and the last frames are written before release.
            drainEncoder(true);
            releaseEncoder();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void drainEncoder(boolean endOfStream) throws IllegalStateException {
        final int TIMEOUT_USEC = 2500;

        if (encoder == null) return;

        // End video generating
        if (endOfStream) encoder.signalEndOfInputStream();

        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();

        while (running) {
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);

            // Each wait lasts at most 2.5 ms; while drawing, an empty wait ends the drain.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {

                // no output available yet
                if (!endOfStream) break; // out of while

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                encoderOutputBuffers = encoder.getOutputBuffers();

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                // should happen before receiving buffers, and should only happen once
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }

                MediaFormat newFormat = encoder.getOutputFormat();
                // The format carries the codec setup data, so the track is added here, and the
                // muxer may start only after its track exists.
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;

            } else if (encoderStatus < 0) {

                // let's ignore it
                Logger.warn("ConcatImageUtils", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);

            } else {
                ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];

                if (encoderOutputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {

                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    encoderOutputBuffer.position(bufferInfo.offset);
                    // Restricts the buffer to the reported bytes of this sample.
                    encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                    // stamp the sample with the running presentation time, one frame apart
                    bufferInfo.presentationTimeUs = ptsUs;
                    // 33,333 µs is one frame at 30 fps, so the third written sample gets 66,666 µs
                    // regardless of the codec's own time.
                    ptsUs += 33333L;
                    muxer.writeSampleData(trackIndex, encoderOutputBuffer, bufferInfo);
                }

                // Every dequeued buffer must return to the codec, written or not, or its output
                // buffers run out.
                encoder.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                    if (!endOfStream) {
                        Logger.warn("ConcatImageUtils", "reached end of stream unexpectedly");
                    } else {
                        Logger.info("ConcatImageUtils", "end of stream reached");
                    }

                    break;      // out of while
                }
            }

            // A cancel during the drain ends input, releases everything and leaves the loop.
            if (!running) {
                try {
                    encoder.signalEndOfInputStream();
                    releaseEncoder();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void releaseEncoder() {
        Logger.info("ConcatImageUtils", "releaseEncoder()");

        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }

        if (muxer != null) {
            muxer.stop();
            muxer.release();
            muxer = null;
        }
    }

    boolean hasInputSurface() {
        // False when prepare got no surface or after release.
        return inputSurface != null;
    }

    public void cancel() {
        running = false;
    }
    
    private int computeBitrate(float bitratePerPixel, int width, int height) {
    	// Bits per pixel per frame times 30 fps times pixel count; 1088×1920 at 0.15 gives
    	// 9,400,320.
    	return (int)(bitratePerPixel * 30.0f * width * height);
    }
}
