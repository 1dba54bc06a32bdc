/*
 * Lists text fonts, each label drawn in its own typeface, followed by one footer row that asks the
 * listener for more fonts. loadTypefaces builds a typeface list index-aligned with fonts, once in
 * the constructor and again in setFonts. A tap on a font flips the selected flags, refreshes the
 * old and new rows, and reports the position and TextFont. showAllFonts switches the rows from
 * wrap-width, full-height items to full-width, wrap-height ones.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.TextFont;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import lansatix.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter {
    private OnFontSelectedListener listener;
    private Context context;
    private List<TextFont> fonts;
    /**
     * Kept in the same order as fonts; a failed load stores null instead of skipping, so index i
     * still belongs to font i.
     */
    private List<Typeface> typefaces;
    private AssetManager assets;
    /**
     * Index of the flagged font; it starts at 0, is changed by taps and is reset to 0 by setFonts
     * when out of range.
     */
    private int selectedPosition;
    /**
     * Font rows read this at every bind, but the footer reads it only when its holder is
     * constructed, so the footer's shape follows the value in force at creation.
     */
    private boolean showAll = false;

    public FontAdapter(Context context, List<TextFont> fonts) {
        this.context = context;
        this.fonts = fonts;
        assets = context.getAssets();
        loadTypefaces();
    }



    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    // Fonts within the bundled asset count load from assets, the rest from files
    private void loadTypefaces() {
        if (context == null)
        {
            return;
        }
        try {
            typefaces = new ArrayList<>();
            // The number of entries in the "font" asset folder decides the split: with 10 assets
            // and 14 fonts, indexes 0 to 9 use createFromAsset and 10 to 13 use createFromFile, so
            // bundled fonts must come first in the list.
            String[] pathFont = context.getAssets().list("font");
            int fontSize = pathFont.length;
            Logger.log("FontAdapter","pathFont =" + pathFont.length);
            for (int i = 0, l = fonts.size(); i < l; i++) {
                try {
                    String path = fonts.get(i).getPath();
                    Typeface typeface;
                    if (i < fontSize)
                    {
                        typeface = Typeface.createFromAsset(assets, path);
                    }
                    else {
                        typeface = Typeface.createFromFile(path);
                    }

                    typefaces.add(typeface);
                } catch (RuntimeException e) {
                    // createFromAsset and createFromFile throw a RuntimeException when a font
                    // cannot be read; catching it per item lets the remaining fonts keep loading.
                    Logger.log("FontAdapter","pathFont = RuntimeException");
                    e.printStackTrace();
                    typefaces.add(null);
                }
            }
        } catch (IOException e) {
            // Only the asset listing throws IOException, and it runs before the loop, so typefaces
            // is left empty in that case.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 0)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.item_text_font, parent, false);
            return new FontViewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(context).inflate(R.layout.footer_list_fonts, parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FontViewHolder)
        {
            ((FontViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index fonts.size(): with 5 fonts, positions 0 to 4 are font rows and
        // position 5 is the footer.
        if (position != fonts.size())
        {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // A null or empty font list yields no rows at all, footer included; otherwise one extra
        // slot holds the footer.
        return (fonts != null && fonts.size() != 0) ? fonts.size() + 1 : 0;
    }

    public void showAllFonts() {
        this.showAll = true;
        // A full refresh rebinds every font row with the new layout params.
        notifyDataSetChanged();
    }

    /**
     * Typefaces are rebuilt before the refresh so that bind reads matching lists; selectedPosition
     * falls back to 0 when a shorter list would leave it out of range.
     */
    public void setFonts(List<TextFont> fonts) {
        this.fonts = fonts;
        loadTypefaces();
        if (selectedPosition >= fonts.size()) selectedPosition = 0;
        notifyDataSetChanged();
    }

    public interface OnFontSelectedListener {
        void onFontSelected(int position, TextFont font);

        void onMoreFontsClick();
    }

    private class FontViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private FrameLayout frameLayout;

        public FontViewHolder(View view) {
            super(view);
            frameLayout = view.findViewById(R.id.frame_root_item_font);
            nameView = view.findViewById(R.id.tvFont);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Order matters here: the old row is notified while selectedPosition still
                    // holds its index, and the field moves to the tapped row only at the end.
                    // Tapping the selected row unflags and then reflags the same item.
                    fonts.get(selectedPosition).setSelected(false);
                    fonts.get(getAdapterPosition()).setSelected(true);
                    FontAdapter.this.notifyItemChanged(selectedPosition);
                    FontAdapter.this.notifyItemChanged(getAdapterPosition());

                    if (listener != null) {
                        listener.onFontSelected(getAdapterPosition(), fonts.get(getAdapterPosition()));
                    }

                    selectedPosition = getAdapterPosition();
                }
            });
        }

        void bind(int position) {
            // Both branches set all four params, so a recycled view never keeps sizes from the
            // other mode.
            if (showAll) {
                frameLayout.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                frameLayout.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                nameView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                nameView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
            } else {
                frameLayout.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
                frameLayout.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
                nameView.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
                nameView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
            }

            // Guarded because a failed asset listing makes typefaces shorter than fonts; a recycled
            // view then keeps its previous typeface.
            if (position < typefaces.size()) {
                nameView.setTypeface(typefaces.get(position));
            }

            if (position < fonts.size()) {
                nameView.setText(fonts.get(position).getName());
                nameView.setSelected(fonts.get(position).isSelected());
            }

        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout moreLayout;
        private ImageView moreIcon;

        public FooterViewHolder(View view) {
            super(view);

            moreLayout = view.findViewById(R.id.linear_more_fonts);
            moreIcon = view.findViewById(R.id.iv_more_text);

            if (showAll) {
                moreLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                moreLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                moreLayout.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                moreLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            }

            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMoreFontsClick();
                    }
                }
            });
        }
    }
}
