/*
 * Adapter for the controller's you-like grid: each row spans the full screen width and scales its
 * icon, star and logo from the row height. Sizes are computed once from the display metrics in the
 * constructor, then applied to every row in getView. getView inflates a row only when no recycled
 * view is offered and caches its tag-found children in a holder.
 */
package com.raltavan.menuleft;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lansatix.util.DeviceUtils;

import com.privoza.networklibs.core.model.MoreApp;
import com.raltavan.R;

import java.util.List;

public class MenuLeftFullAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MoreApp> items;
	private int count = 0;
	private int layoutResId;
	/**
	 * Row size in pixels. The height keeps a 162:686 ratio to the width, about 255 px on a 1080 px
	 * screen.
	 */
	private float itemWidth = 0, itemHeight = 0;
	/**
	 * Percentages and ratio parts used by getView and the two helpers below.
	 */
	private final float itemIconScale = 80f, itemStarHeightPerItemHeight = 20f, itemStarWidth = 34f, itemTextColorWidth = 143f, itemTextColorHeight = 30f;

	public MenuLeftFullAdapter(Context context, List<MoreApp> objects, int layoutID) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = objects;
		this.layoutResId = layoutID;
		this.count = objects.size();
		DisplayMetrics metrics = DeviceUtils.getDisplayMetrics();
		itemWidth = metrics.widthPixels;
		itemHeight = itemWidth * 162f / 686f;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Children are found by tag only on first inflation; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(context, layoutResId, null);
			FullAdapterHolder holder = new FullAdapterHolder();
			holder.rootLayout = (LinearLayout) convertView
					.findViewWithTag(context.getString(R.string.tag_linear_root_item_menu_left));
			holder.titleView = (TextView) convertView
					.findViewWithTag(context.getString(R.string.tag_title_app_menu_left));
			holder.iconView = (ImageView) convertView
					.findViewWithTag(context.getString(R.string.tag_icon_app_menu_left));
			holder.starView = (ImageView) convertView
					.findViewWithTag(context.getString(R.string.tag_icon_star_menu_left));
			holder.playLogoView = (ImageView) convertView
					.findViewWithTag(context.getString(R.string.tag_icon_play_logo_menu_left));
			convertView.setTag(holder);
		}

		MoreApp item = items.get(position);
		FullAdapterHolder holder = (FullAdapterHolder) convertView.getTag();

		{
			// root
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rootLayout
					.getLayoutParams();
			params.width = (int) itemWidth;
			params.height = (int) itemHeight;
			holder.rootLayout.setLayoutParams(params);

			// icon main item
			float iconSize = itemHeight / 100f * itemIconScale;
			// The icon side is 80% of row height, 204 px for a 255 px row.
			FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) holder.iconView
					.getLayoutParams();
			imageParams.height = imageParams.width = (int) iconSize;
			holder.iconView.setLayoutParams(imageParams);

			// star
			float itemStarHeightDpi = itemHeight / 100f * itemStarHeightPerItemHeight;
			// The star height is 20% of row height, about 51 px, and its width is 177/34 of that,
			// about 265 px. The play logo below shares that height with a width of 143/30 of it,
			// about 243 px.
			LinearLayout.LayoutParams paramsStar = (LinearLayout.LayoutParams) holder.starView
					.getLayoutParams();
			paramsStar.width = (int) (itemStarSizeDpi(itemStarHeightDpi));
			paramsStar.height = (int) itemStarHeightDpi;
			holder.starView.setLayoutParams(paramsStar);

			// play logo
			LinearLayout.LayoutParams paramsLogo = (LinearLayout.LayoutParams) holder.playLogoView
					.getLayoutParams();
			paramsLogo.width = (int) itemLogoSizeDpi(itemStarHeightDpi);
			paramsLogo.height = (int) itemStarHeightDpi;
			holder.playLogoView.setLayoutParams(paramsLogo);
		}

		// load data
		holder.iconView.setTag(null);
		// The icon tag is cleared, then the image is loaded again for this position, since the
		// view may be recycled.
		DeviceUtils.loadImage(context, holder.iconView, item.getUrlImage());
		// Concatenation turns a null name into the text null rather than passing null.
		holder.titleView.setText("" + item.getName());

		return convertView;
	}

	private float itemStarSizeDpi(float itemStarHeightDpi) {
		return 177f * itemStarHeightDpi / itemStarWidth;
	}

	private float itemLogoSizeDpi(float itemStarHeightDpi) {
		return itemStarHeightDpi * itemTextColorWidth / itemTextColorHeight;
	}

	private static class FullAdapterHolder {
		private LinearLayout rootLayout;
		private ImageView iconView;
		private TextView titleView;
		private ImageView starView;
		private ImageView playLogoView;
	}
}
