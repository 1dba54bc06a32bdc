/*
 * Builds the text-editing toolbar of the text screen: a row of category tabs picks which panel is
 * visible (text input, animation grid, fonts, style and alignment, colors, effects), and the taps
 * in each panel become calls on one registered TextFontListener. The constructor inflates the
 * layout, wires every adapter back to this view, fills the category and animation lists from
 * string arrays and starts a font scan over the app assets and the fonts folder on storage. The
 * scan runs on WorkQueue, and its results reach the font adapter in the callback's post-execute
 * step. The hosting context must be the text activity, whose assets supply the bundled fonts.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.callback.TextFontListener;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.model.LabeledToggle;
import com.FenleVan.VideoMakerSlideshow.model.SelectionItem;
import com.FenleVan.VideoMakerSlideshow.model.TextFont;
import com.FenleVan.VideoMakerSlideshow.ui.activity.TextActivity;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.ColorAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.FontAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.GrayColorAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.TextAnimationAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.TextPhotoAdapter;
import com.FenleVan.VideoMakerSlideshow.util.IconResolver;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom Text View with: Add Layout - Animation Layout - Fonts Layout - Color
 * Picker Layout
 */
public class CustomTextView extends LinearLayout implements View.OnClickListener, CustomClickListener,
        TextFontListener, TextAnimationAdapter.OnItemClickListener, ColorAdapter.OnColorSelectedListener,
        FontAdapter.OnFontSelectedListener, TextPhotoAdapter.TextPhotoSelectListener {

    /**
     * Tool mode for each category tab, in tab order. loadCategories indexes this array with the
     * tab position, so the category string array may hold at most six names, and onItemSelected
     * uses the same 0 to 5 order.
     */
    private static final IconResolver.TextTool[] tabModes = new IconResolver.TextTool[]{IconResolver.TextTool.NONE,
            IconResolver.TextTool.ANIMATION, IconResolver.TextTool.FONT, IconResolver.TextTool.FONT_STYLE,
            IconResolver.TextTool.COLOR, IconResolver.TextTool.FX,};

    /**
     * Public, unlike the other recyclers; holds the horizontal row of category tabs built by
     * loadCategories.
     */
    public RecyclerView categoryRecycler;
    private RecyclerView transitionRecycler;
    private RecyclerView fontRecycler;
    private RecyclerView colorRecycler;
    private RecyclerView grayColorRecycler;

    private LinearLayout chooseTextLayout;
    private LinearLayout addTextLayout;
    private LinearLayout colorLayout;
    private LinearLayout fontTabLayout;
    private LinearLayout fxLayout;
    private LinearLayout styleLayout;
    private TextPhotoAdapter categoryAdapter;
    private TextAnimationAdapter animationAdapter;
    private FontAdapter fontAdapter;
    private ColorAdapter colorAdapter;
    private GrayColorAdapter grayColorAdapter;

    private ImageView alignLeftIcon;
    private ImageView alignCenterIcon;
    private ImageView alignRightIcon;

    private ImageView styleRegularIcon;
    private ImageView styleBoldIcon;
    private ImageView styleItalicIcon;
    private ImageView styleUnderlineIcon;
    private ImageView styleStrikeIcon;
    private ImageView styleBoldItalicIcon;

    private ImageView shadowAddIcon;
    private ImageView shadowSubtractIcon;
    private TextView shadowNumberText;
    private LinearLayout shadowAddLayout;
    private LinearLayout shadowSubtractLayout;

    /**
     * Backing lists handed to the adapters at construction; they are filled in place afterwards,
     * followed by a notify or setFonts call on the matching adapter.
     */
    private List<SelectionItem> categories = new ArrayList<>();
    private List<LabeledToggle> animations = new ArrayList<>();
    private List<TextFont> fonts = new ArrayList<>();

    /**
     * Names from the latest listing of the "font" asset folder, set by getFontFromAssets.
     */
    private String[] fontFileNames;
    /**
     * Single receiver for every edit event; each forward checks it for null, so events that come
     * before setOnChangeCustomTextListener are dropped.
     */
    private TextFontListener changeListener;
    /**
     * The inflating context cast to TextActivity; the bundled fonts are listed through its assets.
     */
    private TextActivity textActivity;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Throws ClassCastException unless the view is created with a TextActivity as its context.
        textActivity = (TextActivity) context;
        initViews(context);
    }

    public void setOnChangeCustomTextListener(TextFontListener changeListener) {
        this.changeListener = changeListener;
    }

    private void initViews(Context context) {
        // attachToRoot is false so the root gets layout params from this parent, while the addView
        // call below attaches it as this LinearLayout's child.
        View costumeTextView = LayoutInflater.from(context).inflate(R.layout.custom_text_view, this, false);

        //Add custom view to linear layout
        addView(costumeTextView);

        categoryRecycler = costumeTextView.findViewById(R.id.recyclerCategoryText);
        fontRecycler = costumeTextView.findViewById(R.id.recyclerFont);
        fxLayout = costumeTextView.findViewById(R.id.rl_text_fx);
        styleLayout = costumeTextView.findViewById(R.id.ll_text_style);
        alignLeftIcon = costumeTextView.findViewById(R.id.iv_align_left);
        alignCenterIcon = costumeTextView.findViewById(R.id.iv_align_center);
        alignRightIcon = costumeTextView.findViewById(R.id.iv_align_right);

        styleRegularIcon = costumeTextView.findViewById(R.id.iv_style_regular);
        styleBoldIcon = costumeTextView.findViewById(R.id.iv_style_bold);
        styleItalicIcon = costumeTextView.findViewById(R.id.iv_style_italic);
        styleUnderlineIcon = costumeTextView.findViewById(R.id.iv_style_underline);
        styleStrikeIcon = costumeTextView.findViewById(R.id.iv_style_strike);
        styleBoldItalicIcon = costumeTextView.findViewById(R.id.iv_style_bold_italic);

        // The six style icons and, further down, the three alignment icons all route to onClick,
        // which tells them apart by view id.
        styleRegularIcon.setOnClickListener(this);
        styleBoldIcon.setOnClickListener(this);
        styleItalicIcon.setOnClickListener(this);
        styleUnderlineIcon.setOnClickListener(this);
        styleStrikeIcon.setOnClickListener(this);
        styleBoldItalicIcon.setOnClickListener(this);

        shadowAddIcon = costumeTextView.findViewById(R.id.iv_shadow_add);
        shadowSubtractIcon = costumeTextView.findViewById(R.id.iv_shadow_subtract);

        shadowAddLayout = costumeTextView.findViewById(R.id.ll_shadow_add);
        shadowSubtractLayout = costumeTextView.findViewById(R.id.ll_shadow_subtract);
        shadowNumberText = costumeTextView.findViewById(R.id.tv_shadow_number);

        chooseTextLayout = costumeTextView.findViewById(R.id.ll_choose_text);
        addTextLayout = costumeTextView.findViewById(R.id.ll_add_text);
        colorLayout = costumeTextView.findViewById(R.id.ll_color);
        fontTabLayout = costumeTextView.findViewById(R.id.rl_font_text);

        transitionRecycler = costumeTextView.findViewById(R.id.recyclerTransition);
        colorRecycler = costumeTextView.findViewById(R.id.recyclerColor);
        grayColorRecycler = costumeTextView.findViewById(R.id.recyclerGrayColor);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(layoutManager);

        categoryAdapter = new TextPhotoAdapter(context, categories);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setListener(this);

        alignLeftIcon.setOnClickListener(this);
        alignCenterIcon.setOnClickListener(this);
        alignRightIcon.setOnClickListener(this);

        // Animations are shown in a three-column grid; the spacing decoration is given the same
        // column count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(3, 20, true);

        transitionRecycler.setLayoutManager(gridLayoutManager);
        animationAdapter = new TextAnimationAdapter(context, animations);
        transitionRecycler.setAdapter(animationAdapter);
        animationAdapter.setListener(this);
        transitionRecycler.addItemDecoration(gridSpacingItemDecoration);

        LinearLayoutManager layoutManagerFont = new LinearLayoutManager(context);
        layoutManagerFont.setOrientation(LinearLayoutManager.HORIZONTAL);
        fontRecycler.setLayoutManager(layoutManagerFont);
        fontAdapter = new FontAdapter(context, fonts);
        fontRecycler.setAdapter(fontAdapter);
        fontAdapter.setOnFontSelectedListener(this);

        // Every style and alignment icon starts in the plain text color; onClick later tints the
        // chosen one with the highlight color.
        final int textAttributeColor = getResources().getColor(R.color.color_text_common);
        styleRegularIcon.setColorFilter(textAttributeColor);
        styleBoldIcon.setColorFilter(textAttributeColor);
        styleItalicIcon.setColorFilter(textAttributeColor);
        styleBoldItalicIcon.setColorFilter(textAttributeColor);
        styleUnderlineIcon.setColorFilter(textAttributeColor);
        styleStrikeIcon.setColorFilter(textAttributeColor);

        alignLeftIcon.setColorFilter(textAttributeColor);
        alignRightIcon.setColorFilter(textAttributeColor);
        alignCenterIcon.setColorFilter(textAttributeColor);

        // The tab's height is only known after layout, so the orientation check waits for a global
        // layout pass.
        fontTabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int fontsTabHeight = fontTabLayout.getHeight();
                Logger.log("CustomTextView", "TAB FONT HEIGHT: " + fontsTabHeight);
                // A height of 0 means the tab has not been laid out yet, for example while it is
                // GONE; the listener stays registered and tries again on the next pass.
                if (fontsTabHeight != 0) {


                    final int targetPixel = (int) getResources().getDimensionPixelSize(R.dimen._60sdp);
                    // Example: a 300 px tab against a 120 px reference gives a ratio of 2.5, which
                    // is above 2 and switches the list to vertical; a 200 px tab gives about 1.67
                    // and keeps the horizontal row.
                    float ratio = (float) fontsTabHeight / targetPixel;
                    Logger.log("CustomTextView", "targetPixel HEIGHT: " + targetPixel);
                    Logger.log("CustomTextView", "RATIO: " + ratio);
                    // A tall font tab lists the fonts vertically instead
                    if (ratio > 2) {
                        LinearLayoutManager layoutManagerFont = new LinearLayoutManager(context);
                        layoutManagerFont.setOrientation(LinearLayoutManager.VERTICAL);
                        fontRecycler.setLayoutManager(layoutManagerFont);
                        fontRecycler.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        if (fontAdapter != null) {
                            fontAdapter.showAllFonts();
                        }
                    }
                    // Removed only after a nonzero height has been seen, so the orientation
                    // decision is made at most once per view.
                    DeviceUtils.removeGlobalLayoutListener(fontTabLayout, this);
                }
            }
        });

        colorAdapter = new ColorAdapter(context);
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setOnColorSelectedListener(this);

        grayColorAdapter = new GrayColorAdapter(context);
        grayColorRecycler.setAdapter(grayColorAdapter);
        grayColorAdapter.setOnColorSelectedListener(this);

        // These run last because each one ends with a call on its adapter, and needsFontReload
        // treats a null font adapter as a reason to reload.
        loadCategories();
        loadAnimations();

        loadFontsIfNeeded();
        bindShadowButtons();
    }

    private void bindShadowButtons() {
        // These buttons use DeviceUtils.setOnCustomClick instead of onClick, so their taps arrive
        // in OnCustomClick along with the MotionEvent.
        DeviceUtils.setOnCustomClick(shadowSubtractLayout, this);
        DeviceUtils.setOnCustomClick(shadowAddLayout, this);
    }

    @Override
    public void OnCustomClick(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ll_shadow_add:
                // The shown text must parse as an integer, or parseInt throws
                // NumberFormatException. The display is capped below 10: at 9 a tap computes 10
                // and leaves 9 on screen, yet the listener still receives +1.
                int currentNumber = Integer.parseInt(shadowNumberText.getText().toString());
                currentNumber++;

                if (currentNumber < 10) {
                    shadowNumberText.setText(String.valueOf(currentNumber));
                }

                if (changeListener != null) {
                    changeListener.onShadowChanged(1);
                }

                break;
            case R.id.ll_shadow_subtract:
                // Mirrors the add case with a floor of 0: at 0 the text stays 0 while -1 is still
                // sent to the listener.
                int currentNumber1 = Integer.parseInt(shadowNumberText.getText().toString());
                currentNumber1--;

                if (currentNumber1 >= 0) {
                    shadowNumberText.setText(String.valueOf(currentNumber1));
                }

                if (changeListener != null) {
                    changeListener.onShadowChanged(-1);
                }
                break;
        }
    }

    /**
     * Turns each category name into a tab, enables only the first one and attaches the tool mode
     * at the same index. The list is appended to, so calling this again adds a second set of tabs
     * after the first.
     */
    public void loadCategories() {
        String[] categoryNames = getResources().getStringArray(R.array.array_text_category);
        int index = 0;
        for (String name : categoryNames) {
            final SelectionItem tool = new SelectionItem(name);
            if (index == 0) {
                tool.setEnabled(true);
            }
            tool.setListener(tabModes[index]);
            categories.add(tool);
            index++;
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * One toggle per animation name, all created off; only the first entry is then enabled.
     */
    private void loadAnimations() {
        String[] animationNames = getResources().getStringArray(R.array.array_text_animation);
        int index = 0;
        for (String name : animationNames) {
            final LabeledToggle animation = new LabeledToggle(name, false);
            if (index == 0) {
                animation.setEnabled(true);
            }
            animations.add(animation);
            index++;
        }
        animationAdapter.notifyDataSetChanged();
    }

    /**
     * Lists each entry of the "font" asset folder and makes a TextFont for it with an
     * asset-relative path such as font/<name>; every entry gets the same label. A null activity,
     * or an IOException while listing, returns an empty list.
     */
    private List<TextFont> getFontFromAssets() {
        final List<TextFont> fonts = new ArrayList<>();
        try {
            if (textActivity != null) {
                fontFileNames = textActivity.getAssets().list("font");
                if (fontFileNames != null) {
                    for (String name : fontFileNames) {
                        // The per-entry catch stops one failing TextFont from dropping the
                        // remaining entries.
                        try {
                            String fontPath = "font/" + name;
                            fonts.add(new TextFont("Video Marker", false, fontPath));
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fonts;
    }

    /**
     * Scans two levels: each subfolder of the fonts directory adds its direct entries by absolute
     * path, and files lying directly in the fonts directory are not added. A missing folder, or
     * one that reports a length of 0, gives an empty list.
     */
    private List<TextFont> getListFontFromSdCard() {
        final List<TextFont> fonts = new ArrayList<>();
        final File fontFolder = new File(StoragePaths.fontsDir);
        if (fontFolder.exists() && fontFolder.length() > 0 && fontFolder.listFiles() != null) {
            for (File subFolder : fontFolder.listFiles()) {
                if (subFolder.isDirectory() && subFolder.listFiles() != null) {
                    File[] contents = subFolder.listFiles();
                    if (contents != null) {
                        for (File font : contents) {
                            try {
                                fonts.add(new TextFont("Video Marker", false, font.getAbsolutePath()));
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return fonts;
    }

    /**
     * Compares the loaded count with a fresh count of asset fonts plus the top-level entries of
     * the fonts directory. Example: 12 asset fonts and a fonts directory with 3 entries give 15;
     * with the list still empty at startup, 0 differs from 15, so a reload runs. Before the font
     * adapter exists it always returns true.
     */
    private boolean needsFontReload() {
        if (fontAdapter != null) {
            int currentFontCount = fonts.size();
            // This starting value is kept only when listing the assets throws an IOException.
            int newFontCount = 10;
            //Count fonts from assets
            final File fontFolder = new File(StoragePaths.fontsDir);
            try {
                newFontCount = textActivity.getAssets().list("font").length;
            } catch (IOException e) {
                e.printStackTrace();
            }
            //Count fonts from storage
            if (fontFolder.exists() && fontFolder.listFiles() != null) {
                newFontCount += fontFolder.listFiles().length;
            }
            return currentFontCount != newFontCount;
        }

        return true;
    }

    private void loadFontsIfNeeded() {
        if (needsFontReload()) {
            loadFontsAsync();
        }
    }

    /**
     * Lists the fonts on a background thread; the shared fonts list is replaced and handed to the
     * adapter in onPostExecute.
     */
    private void loadFontsAsync() {
        // Results gather in a local list first, so the shared fonts list is changed only in the
        // post-execute step and never from the background work.
        final List<TextFont> loaded = new ArrayList<>();
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                loaded.addAll(getFontFromAssets());
                loaded.addAll(getListFontFromSdCard());
            }

            @Override
            public void onPostExecute() {
                fonts.clear();
                fonts.addAll(loaded);
                fontAdapter.setFonts(fonts);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    public void reloadFonts() {
        // Unlike loadFontsAsync, the shared list is emptied at once and is not refilled. The
        // adapter receives newFonts directly, so fonts.size() stays 0 and a later needsFontReload
        // finds a different count whenever any font exists.
        fonts.clear();
        final List<TextFont> newFonts = new ArrayList<>();
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                newFonts.addAll(getFontFromAssets());
                newFonts.addAll(getListFontFromSdCard());
            }

            @Override
            public void onPostExecute() {
                fontAdapter.setFonts(newFonts);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Hides the panels that onItemSelected may show, so that the one it turns on afterwards is the
     * only panel visible.
     */
    public void hideAllSections() {
        chooseTextLayout.setVisibility(GONE);
        transitionRecycler.setVisibility(GONE);
        fontRecycler.setVisibility(GONE);
        colorRecycler.setVisibility(GONE);
        fontTabLayout.setVisibility(GONE);
        fxLayout.setVisibility(GONE);
        styleLayout.setVisibility(GONE);
        addTextLayout.setVisibility(GONE);
        colorLayout.setVisibility(GONE);
    }

    @Override
    public void onItemSelected(int position) {
        hideAllSections();
        switch (position) {
            case 0:
                chooseTextLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                transitionRecycler.setVisibility(View.VISIBLE);
                break;
            case 2:
                fontRecycler.setVisibility(View.VISIBLE);
                fontTabLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                styleLayout.setVisibility(VISIBLE);
                break;
            case 4:
                colorLayout.setVisibility(VISIBLE);
                colorRecycler.setVisibility(View.VISIBLE);
                grayColorRecycler.setVisibility(View.VISIBLE);
                break;
            case 5:
                fxLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onSizeChanged(int progress) {
        if (changeListener != null) {
            changeListener.onSizeChanged(progress);
        }
    }

    @Override
    public void onFontSelected(int position, TextFont textFont) {
        if (changeListener != null) {
            changeListener.onFontSelected(position, textFont);
        }
    }

    @Override
    public void onMoreFontsClick() {
        if (changeListener != null) {
            changeListener.onReset();
        }
    }

    @Override
    public void onOutlineChanged(int progress) {
        if (changeListener != null) {
            changeListener.onOutlineChanged(progress);
        }
    }

    @Override
    public void onAlphaChanged(int progress) {
        if (changeListener != null) {
            changeListener.onAlphaChanged(progress);
        }
    }

    @Override
    public void onStrokeChanged(int position) {
        if (changeListener != null) {
            changeListener.onStrokeChanged(position);
        }
    }

    @Override
    public void onShadowChanged(int position) {
        if (changeListener != null) {
            changeListener.onShadowChanged(position);
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onClick(View v) {
        final int textAttributeColor = getResources().getColor(R.color.color_text_common);
        final int textAttributeHighlightColor = getResources().getColor(R.color.color_seekbar);
        switch (v.getId()) {
            case R.id.iv_style_regular:
                styleRegularIcon.setColorFilter(textAttributeHighlightColor);
                styleBoldIcon.setColorFilter(textAttributeColor);
                styleItalicIcon.setColorFilter(textAttributeColor);
                styleBoldItalicIcon.setColorFilter(textAttributeColor);
                styleUnderlineIcon.setColorFilter(textAttributeColor);
                styleStrikeIcon.setColorFilter(textAttributeColor);

                styleRegularIcon.setSelected(true);

                if (changeListener != null) {
                    changeListener.onStrokeChanged(0);
                }
                break;
            case R.id.iv_style_bold:
                styleRegularIcon.setColorFilter(textAttributeColor);
                styleBoldIcon.setColorFilter(textAttributeHighlightColor);
                styleItalicIcon.setColorFilter(textAttributeColor);
                styleBoldItalicIcon.setColorFilter(textAttributeColor);
                styleUnderlineIcon.setColorFilter(textAttributeColor);
                styleStrikeIcon.setColorFilter(textAttributeColor);

                styleBoldIcon.setSelected(true);

                if (changeListener != null) {
                    changeListener.onStrokeChanged(1);
                }
                break;
            case R.id.iv_style_italic:
                styleRegularIcon.setColorFilter(textAttributeColor);
                styleBoldIcon.setColorFilter(textAttributeColor);
                styleItalicIcon.setColorFilter(textAttributeHighlightColor);
                styleBoldItalicIcon.setColorFilter(textAttributeColor);
                styleUnderlineIcon.setColorFilter(textAttributeColor);
                styleStrikeIcon.setColorFilter(textAttributeColor);

                styleItalicIcon.setSelected(true);

                if (changeListener != null) {
                    changeListener.onStrokeChanged(2);
                }
                break;
            case R.id.iv_style_underline:
                styleRegularIcon.setColorFilter(textAttributeColor);
                styleBoldIcon.setColorFilter(textAttributeColor);
                styleItalicIcon.setColorFilter(textAttributeColor);
                styleBoldItalicIcon.setColorFilter(textAttributeColor);
                styleUnderlineIcon.setColorFilter(textAttributeHighlightColor);
                styleStrikeIcon.setColorFilter(textAttributeColor);

                styleUnderlineIcon.setSelected(true);

                if (changeListener != null) {
                    changeListener.onStrokeChanged(4);
                }
                break;
            case R.id.iv_style_strike:
                styleRegularIcon.setColorFilter(textAttributeColor);
                styleBoldIcon.setColorFilter(textAttributeColor);
                styleItalicIcon.setColorFilter(textAttributeColor);
                styleBoldItalicIcon.setColorFilter(textAttributeColor);
                styleUnderlineIcon.setColorFilter(textAttributeColor);
                styleStrikeIcon.setColorFilter(textAttributeHighlightColor);

                styleStrikeIcon.setSelected(true);

                if (changeListener != null) {
                    changeListener.onStrokeChanged(5);
                }
                break;
            case R.id.iv_style_bold_italic:
                styleRegularIcon.setColorFilter(textAttributeColor);
                styleBoldIcon.setColorFilter(textAttributeColor);
                styleItalicIcon.setColorFilter(textAttributeColor);
                styleBoldItalicIcon.setColorFilter(textAttributeHighlightColor);
                styleUnderlineIcon.setColorFilter(textAttributeColor);
                styleStrikeIcon.setColorFilter(textAttributeColor);

                if (changeListener != null) {
                    changeListener.onStrokeChanged(3);
                }
                break;
            // Alignment codes go through onAlphaChanged: center 0, left 1, right 2.
            case R.id.iv_align_left:
                alignLeftIcon.setColorFilter(textAttributeHighlightColor);
                alignRightIcon.setColorFilter(textAttributeColor);
                alignCenterIcon.setColorFilter(textAttributeColor);

                if (changeListener != null) {
                    changeListener.onAlphaChanged(1);
                }
                break;
            case R.id.iv_align_right:
                alignRightIcon.setColorFilter(textAttributeHighlightColor);
                alignLeftIcon.setColorFilter(textAttributeColor);
                alignCenterIcon.setColorFilter(textAttributeColor);

                if (changeListener != null) {
                    changeListener.onAlphaChanged(2);
                }
                break;
            case R.id.iv_align_center:
                alignCenterIcon.setColorFilter(textAttributeHighlightColor);
                alignLeftIcon.setColorFilter(textAttributeColor);
                alignRightIcon.setColorFilter(textAttributeColor);

                if (changeListener != null) {
                    changeListener.onAlphaChanged(0);
                }
                break;
        }
    }

    /**
     * Writes the shadow counter directly, with no 0 to 9 clamp and no call to the listener;
     * OnCustomClick parses this text on the next tap.
     */
    public void setShadowText(int value) {
        shadowNumberText.setText(String.valueOf(value));
    }

    public void setAnimationCategory(int category) {
        // The value is passed unchanged to the animation adapter's selectItem.
        animationAdapter.selectItem(category);
    }

    public void clearAnimations() {
        animationAdapter.clearSelection();
    }
}
