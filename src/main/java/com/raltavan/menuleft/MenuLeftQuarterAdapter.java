/*
 * Adapter for the controller's amazing grid, with items a quarter of the screen wide. Sizes come
 * once from display metrics in the constructor. getView inflates only when no recycled view is
 * given and caches tag-found children in a holder. It sets each item's root, icon and star sizes
 * before loading its image and name.
 */
package com.raltavan.menuleft;

import android.content.Context;
import android.util.DisplayMetrics;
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

public class MenuLeftQuarterAdapter extends BaseAdapter {

	private Context context;
	private int layoutResId;
	private List<MoreApp> items;
	/**
	 * Item width is a quarter of screen width and height is 270/160 of it: on a 1080 px screen,
	 * 270 by about 455 px.
	 */
	private float itemWidth = 0, itemHeight = 0;

	public MenuLeftQuarterAdapter(Context context, List<MoreApp> objects,
			int layoutID) {
		this.context = context;
		this.items = objects;
		this.layoutResId = layoutID;
		DisplayMetrics metrics = DeviceUtils.getDisplayMetrics();
		itemWidth = metrics.widthPixels / 4f;
		itemHeight = itemWidth * 270f / 160f;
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
		// Children are looked up by tag only for a new view; recycled views bring their holder in
		// their tag.
		if (convertView == null) {
			convertView = View.inflate(context, layoutResId, null);
			QuarterAdapterHolder holder = new QuarterAdapterHolder();
			holder.rootLayout = (LinearLayout) convertView
					.findViewWithTag(context.getString(R.string.tag_linear_root_item_menu_left));
			holder.titleView = (TextView) convertView
					.findViewWithTag(context.getString(R.string.tag_title_app_menu_left));
			holder.iconView = (ImageView) convertView
					.findViewWithTag(context.getString(R.string.tag_icon_app_menu_left));
			holder.starView = (ImageView) convertView
					.findViewWithTag(context.getString(R.string.tag_icon_star_menu_left));
			convertView.setTag(holder);
		}

		MoreApp item = items.get(position);
		QuarterAdapterHolder holder = (QuarterAdapterHolder) convertView.getTag();

		{
			final float itemIconScale = 70f;

			// root
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
			params.width = (int) itemWidth;
			params.height = (int) itemHeight;
			holder.rootLayout.setLayoutParams(params);

			// icon main item
			float iconSize = itemWidth / 100f * itemIconScale;
			// The icon side is 70% of item width, 189 px for a 270 px item.
			FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) holder.iconView.getLayoutParams();
			imageParams.height = imageParams.width = (int) iconSize;
			holder.iconView.setLayoutParams(imageParams);

			// star
			float percentStarItem = 70f;
			float itemStarSizeDpi = itemWidth / 100f * percentStarItem;
			// The star is 70% of item width and a third as tall, since 42/126 is 1/3: 189 by 63
			// px.
			LinearLayout.LayoutParams paramsStar = (LinearLayout.LayoutParams) holder.starView.getLayoutParams();
			paramsStar.width = (int) itemStarSizeDpi;
			paramsStar.height = (int) (42f * itemStarSizeDpi / 126f);
			holder.starView.setLayoutParams(paramsStar);
		}

		// load data
		holder.iconView.setTag(null);
		// A recycled item gets its icon reloaded for the new position after its tag is cleared.
		DeviceUtils.loadImage(context, holder.iconView, item.getUrlImage());
		holder.titleView.setText(item.getName());

		return convertView;
	}

	private static class QuarterAdapterHolder {
		private LinearLayout rootLayout;
		private ImageView iconView;
		private TextView titleView;
		private ImageView starView;

	}
}
