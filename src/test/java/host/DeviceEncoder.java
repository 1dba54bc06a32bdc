package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in for a device's H.264 encoder, not the real codec. Robolectric's MediaCodec gives
 * no input surface; this one does. Each frame posted to it goes to the machine's ffmpeg (libx264,
 * raw Annex-B out), and at end of input the stream comes out of Robolectric's codec buffers, so
 * the app's own drain and muxer steps write it. Every other surface keeps Robolectric's native
 * behaviour. A test runs in native graphics mode, lists Codec and InputSurface in its
 * {@code @Config(shadows)} and calls {@link #install()} before the export.
 */
public class DeviceEncoder {
    private static Surface input;
    private static Bitmap frame;
    private static Process ffmpeg;
    private static Thread reader;
    private static final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    /** An "video/avc" encoder whose buffers pass the stream through whole. */
    public static void install() {
        // Input and output buffers are 1 << 22 = 4,194,304 bytes, and each output buffer is a
        // plain copy of its input. The whole stream goes in as one buffer, so it must fit in that
        // size.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 22, 1 << 22, (in, out) -> out.put(in)));
    }

    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() throws Exception {
            MediaFormat format = getInputFormat();
            int width = format.getInteger(MediaFormat.KEY_WIDTH), height = format.getInteger(MediaFormat.KEY_HEIGHT);
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Drops the bytes of any earlier export; each input surface starts a fresh stream.
            stream.reset();
            // Reads raw ARGB frames of the codec's size at 30 fps from stdin. The scale filter
            // rounds each side down to even, which yuv420p needs: 721x405 becomes 720x404.
            ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "rawvideo", "-pix_fmt", "argb",
                    "-s", width + "x" + height, "-r", "30", "-i", "-", "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-f", "h264", "-")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // Drains ffmpeg's stdout while frames are still being written. Without it, a full pipe
            // would stall ffmpeg, and the frame writes with it.
            reader = new Thread(() -> {
                try {
                    ffmpeg.getInputStream().transferTo(stream);
                } catch (java.io.IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            reader.start();
            // Only its identity matters: InputSurface compares against this object to send frames
            // to ffmpeg. Nothing is ever read from the ImageReader.
            input = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1).getSurface(); // a surface of the codec's size
            return input;
        }

        /** Ends ffmpeg's input and queues its stream, then an empty end-of-stream buffer. */
        @Implementation
        protected void signalEndOfInputStream() throws Exception {
            // Closing stdin ends ffmpeg's input. Waiting for the process and the reader ensures
            // the stream holds every byte before it is copied.
            ffmpeg.getOutputStream().close();
            ffmpeg.waitFor();
            reader.join();
            int index = native_dequeueInputBuffer(-1);
            ByteBuffer buffer = getBuffer(true, index);
            buffer.clear();
            buffer.put(stream.toByteArray());
            // The whole stream is queued as one buffer with flags 0. A second, empty buffer then
            // carries end of stream.
            native_queueInputBuffer(index, 0, stream.size(), 0, 0);
            native_queueInputBuffer(native_dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    /** The encoder's input surface draws into a frame for ffmpeg; any other surface draws natively. */
    @Implements(value = Surface.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class InputSurface extends ShadowNativeSurface {
        @RealObject private Surface surface;

        @Implementation
        protected Canvas lockCanvas(Rect dirty) {
            // The @Direct reflector calls Surface's real method, bypassing this shadow.
            return surface == input ? new Canvas(frame) : reflector(Native.class, surface).lockCanvas(dirty);
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
            if (surface != input) {
                reflector(Native.class, surface).unlockCanvasAndPost(canvas);
                super.unlockCanvasAndPost(canvas);
                return;
            }
            // getPixels yields ARGB ints. ByteBuffer is big-endian by default, so each int is
            // written as A, R, G, B bytes, matching ffmpeg's argb input.
            int[] argb = new int[frame.getWidth() * frame.getHeight()]; // colours, whatever the host's pixel layout
            frame.getPixels(argb, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
            ByteBuffer pixels = ByteBuffer.allocate(argb.length * 4);
            pixels.asIntBuffer().put(argb);
            try {
                ffmpeg.getOutputStream().write(pixels.array());
            } catch (java.io.IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @ForType(Surface.class)
    interface Native {
        @Direct Canvas lockCanvas(Rect dirty);

        @Direct void unlockCanvasAndPost(Canvas canvas);
    }
}
