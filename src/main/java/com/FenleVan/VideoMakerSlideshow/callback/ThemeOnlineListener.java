/*
 * Callback set for online theme work: cancel, error and finish signals, float and per-theme
 * integer progress, a downloaded theme with its long size, and sticker or text-style selection.
 */
package com.FenleVan.VideoMakerSlideshow.callback;

import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.FenleVan.VideoMakerSlideshow.util.IconResolver.TransitionStyle;

public interface ThemeOnlineListener {
	void onCancel();

	void onError();

	void onFinish();

	void onProgressUpdate(float progress);

	void onStickerSelected();

	void onTextStyleSelected(TransitionStyle textStyle);

	void onThemeDownloaded(ThemeOnline themeOnline, long size);

	void onThemeProgress(ThemeOnline themeOnline, int progress);
}
