/*
 * Cuts the audio of a time window from a media file into a separate file by running an ffmpeg
 * command through FfmpegRunner, and passes its callbacks on to an optional ProcessListener.
 * Progress comes from the time= field of ffmpeg's log lines, measured against the window length.
 * The output path is delivered no sooner than about five seconds after the job starts; a
 * one-second CountDownTimer counts these seconds into tickCount.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import android.content.Context;
import android.os.CountDownTimer;

import com.FenleVan.VideoMakerSlideshow.callback.FfmpegLogListener;
import com.FenleVan.VideoMakerSlideshow.callback.ProcessListener;

import lansatix.util.WorkQueue;

import java.util.Locale;

public class AudioExtractor {


	public void setListener(ProcessListener listener) {
		this.listener = listener;
	}

	private int tickCount;

	public ProcessListener listener;
	public void extractAudio(Context context, String inputPath, final String outputPath, int start, int end) {

		// Start and end are whole seconds. Placed before -i, -ss seeks in the input and -t keeps
		// end - start seconds; -vn drops the video stream and the audio is encoded at 192 kbit/s.
		int duration = end - start;
		String cmd = "-ss %d -t %d -i \"%s\" -b:a 192K -vn \"%s\"";
		cmd = String.format(Locale.US, cmd, start, duration, inputPath, outputPath);

		FfmpegRunner.execute(context, cmd, new FfmpegLogListener() {
			@Override
			public void onStart() {
				super.onStart();
				if (listener != null) {
					listener.onStarted("");

					tickCount = 0;
					new CountDownTimer(5000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							tickCount++;
						}

						@Override
						public void onFinish() {
						}
					}.start();
				}
			}

			@Override
			public void onFailure(String message) {
				super.onFailure(message);
				if (listener != null) {
					listener.onError();
				}
			}

			@Override
			public void onSuccess(String message) {
				super.onSuccess(message);
				if (listener != null) {
					listener.onMessage(message);
				}
			}

			@Override
			public void onProgress(String message) {
				super.onProgress(message);
				if (listener != null) {
					// A log line such as time=00:00:45.00 on a 90-second window gives 45 / 90 *
					// 100 = 50.
					int startPositionTime = message.indexOf("time=0");
					if (startPositionTime == -1) {
						listener.onMessage("");
					} else {
						int endPositionTime = startPositionTime + "time=00:00:58.47".length();
						String time = message.substring(startPositionTime + 5, endPositionTime);
						float jumpMs = parseTimeSeconds(time);

						int progress = (int) (1f * jumpMs / duration * 100);
						listener.onProgress(progress);

					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (listener != null) {
					if (tickCount >= 5) {
						listener.onOutput(outputPath);
					} else {
						// With two ticks counted, the output is posted after 5000 - 2000 = 3000
						// ms, so it arrives about five seconds after onStart.
						WorkQueue.getInstance().postDelayed(() -> notifyOutput(outputPath), 5000 - (tickCount * 1000));
					}
				}
			}

			private void notifyOutput(String output) {
				listener.onOutput(output);
			}

		});
	}


	private float parseTimeSeconds(String time) {
		String[] arr = time.split(":");
		return Integer.parseInt(arr[0]) * 3600 + Integer.parseInt(arr[1]) * 60 + Float.parseFloat(arr[2]);
	}
}
