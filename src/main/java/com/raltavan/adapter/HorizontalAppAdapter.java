/*
 * Supplies a RecyclerView with a list of MoreApp entries, each shown as an icon loaded from its
 * image URL above the app's name. Every bind reads the icon size, padding and text color fields,
 * so a setter affects only rows bound after it is called. onCreateViewHolder and onBindViewHolder
 * just forward to createHolder and bindHolder. A tap goes to the optional ItemClickListener with
 * the row position, the row's root view and the bound app.
 */
package com.raltavan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lansatix.callback.ItemClickListener;
import lansatix.util.DeviceUtils;

import com.privoza.networklibs.core.model.MoreApp;
import com.raltavan.R;

import java.util.List;

public class HorizontalAppAdapter extends RecyclerView.Adapter<HorizontalAppAdapter.HorizontalAppViewHolder> {

    private LayoutInflater inflater;
    private Context context;

    private List<MoreApp> apps;
    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    private ItemClickListener listener;

    /**
     * Pixel size for the icon and its container. It stays 0 until setIconSize is called, so a bind
     * before that sets both widths to 0.
     */
    private int iconSize = 0;
    /**
     * Applied as left and right padding of each row's root, so two neighbouring icons are
     * separated by twice this value.
     */
    private int horizontalPadding = 0;
    private int textColor = Color.WHITE;

    public HorizontalAppAdapter(Context context, List<MoreApp> apps, int textColor) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.apps = apps;
        this.textColor = textColor;
    }

    public void setIconSize(int size) {
        this.iconSize = size;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public HorizontalAppAdapter.HorizontalAppViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.item_more_app_horizontal, parent, false);
        return new HorizontalAppAdapter.HorizontalAppViewHolder(view);
    }

    /**
     * The position argument is never used. The app is read through holder.getAdapterPosition()
     * instead.
     */
    public void bindHolder(final HorizontalAppAdapter.HorizontalAppViewHolder holder, int position) {
        holder.frameRoot.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        // With iconSize 120, the container becomes 120 wide and the icon 120 by 120.
        holder.container.getLayoutParams().width = iconSize;
        holder.iconView.getLayoutParams().width = iconSize;
        holder.iconView.getLayoutParams().height = iconSize;

        // The click handler keeps the app found at bind time. It reports holder.getAdapterPosition()
        // again when clicked, so the position given to the listener can differ from that app's row.
        final MoreApp app = apps.get(holder.getAdapterPosition());
        holder.frameRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HorizontalAppAdapter.this.listener != null) {
                    HorizontalAppAdapter.this.listener.onItemClick(holder.getAdapterPosition(), holder.frameRoot, app);
                }
            }
        });

        // The same default drawable is passed for both fallback images.
        DeviceUtils.loadImage(context, holder.iconView, app.getUrlImage(), R.drawable.raltavan_icon_default, R.drawable.raltavan_icon_default);
        holder.nameView.setText(app.getName());
        holder.nameView.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public HorizontalAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalAppViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Caches the four views of the item layout so bindHolder does not look them up on each bind.
     */
    static class HorizontalAppViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout frameRoot;
        private LinearLayout container;
        private ImageView iconView;
        private TextView nameView;


        HorizontalAppViewHolder(View itemView) {
            super(itemView);

            this.frameRoot = itemView.findViewById(R.id.frame_root_horizontal_app);
            this.container = itemView.findViewById(R.id.container_item_more_app);
            this.iconView = itemView.findViewById(R.id.image_app_icon);
            this.nameView = itemView.findViewById(R.id.text_app_name);
        }
    }
}
