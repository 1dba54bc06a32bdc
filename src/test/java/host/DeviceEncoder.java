package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;

/**
 * Host stand-in for a device's H.264 encoder, not the real codec. Robolectric's MediaCodec gives
 * no input surface; this one does. Each frame posted to it goes to the machine's ffmpeg (libx264,
 * raw Annex-B out), and at end of input the stream comes out of Robolectric's codec buffers, so
 * the app's own drain and muxer steps write it. A test lists Codec and InputSurface in its
 * {@code @Config(shadows)} and calls {@link #install()} before the export.
 */
public class DeviceEncoder {
    private static Bitmap frame;
    private static Process ffmpeg;
    private static Thread reader;
    private static final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    /** An "video/avc" encoder whose buffers pass the stream through whole. */
    public static void install() {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 21, (in, out) -> out.put(in)));
    }

    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() throws Exception {
            MediaFormat format = getInputFormat();
            int width = format.getInteger(MediaFormat.KEY_WIDTH), height = format.getInteger(MediaFormat.KEY_HEIGHT);
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            stream.reset();
            ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "rawvideo", "-pix_fmt", "rgba",
                    "-s", width + "x" + height, "-r", "30", "-i", "-", "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-f", "h264", "-")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            reader = new Thread(() -> {
                try {
                    ffmpeg.getInputStream().transferTo(stream);
                } catch (java.io.IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            reader.start();
            return new Surface(new SurfaceTexture(false));
        }

        /** Ends ffmpeg's input and queues its stream, then an empty end-of-stream buffer. */
        @Implementation
        protected void signalEndOfInputStream() throws Exception {
            ffmpeg.getOutputStream().close();
            ffmpeg.waitFor();
            reader.join();
            int index = native_dequeueInputBuffer(-1);
            ByteBuffer input = getBuffer(true, index);
            input.clear();
            input.put(stream.toByteArray());
            native_queueInputBuffer(index, 0, stream.size(), 0, 0);
            native_queueInputBuffer(native_dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Implements(Surface.class)
    public static class InputSurface extends ShadowSurface {
        @Implementation
        protected Canvas lockCanvas(Rect dirty) {
            super.lockCanvas(dirty);
            return new Canvas(frame);
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
            super.unlockCanvasAndPost(canvas);
            ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
            frame.copyPixelsToBuffer(pixels);
            try {
                ffmpeg.getOutputStream().write(pixels.array());
            } catch (java.io.IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
