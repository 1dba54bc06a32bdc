/*
 * Shows a full-screen rating dialog with five tappable star rows whose images grow from the first
 * star to the fifth. Tapping a row records the rating and fills every star up to that one. Submit
 * reports the rating through RateListener, with a separate callback for five stars, or asks for
 * the default interstitial when no star was picked. "Not now" reports the current rating and
 * dismisses. The view is inflated once per instance, and initViews sizes the container, header and
 * stars from the screen metrics at that point.
 */
package com.raltavan.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import lansatix.util.DeviceUtils;

import com.raltavan.R;

@SuppressLint("NewApi")
public class RateUsDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageView backgroundImage;
    private ImageView starOneImage;
    private ImageView starTwoImage;
    private ImageView starThreeImage;
    private ImageView starFourImage;
    private ImageView starFiveImage;
    private TextView notNowText;
    private TextView titleText;
    private TextView submitText;

    /**
     * 0 means no star picked; 1 to 5 otherwise. Both values are reset in onViewCreated.
     */
    private int selectedRating;
    /**
     * True only when the last row tapped was the fifth.
     */
    private boolean fiveStarSelected;

    private LinearLayout rateOneLayout;
    private LinearLayout rateTwoLayout;
    private LinearLayout rateThreeLayout;
    private LinearLayout rateFourLayout;
    private LinearLayout rateFiveLayout;

    private RateListener listener;
    /**
     * Kept across view recreations, so onCreateView inflates it and runs initViews only once per
     * instance.
     */
    private View dialogView;
    private RelativeLayout rateLayout;

    public void setListener(RateListener listener) {
        this.listener = listener;
    }

    /**
     * The bundle is expected to carry "KEY_APP_NAME_RATE" for the title. Theme 0 lets
     * DialogFragment pick the default theme for the style.
     */
    public static RateUsDialogFragment newInstance(Bundle bundle) {
        RateUsDialogFragment f = new RateUsDialogFragment();
        f.setArguments(bundle);
        f.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Stretches the window to the parent in both directions (FILL_PARENT has the same value as
        // MATCH_PARENT); it is skipped when there is no dialog window.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (dialogView == null) {
            dialogView = inflater.inflate(R.layout.dialog_rate_us_fragment, container, false);
            initViews();
        }
        return dialogView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every new view starts with no rating selected.
        selectedRating = 0;
        fiveStarSelected = false;
        // The title is formatted with the app name from the arguments; without arguments the
        // layout's own title text stays.
        if (getArguments() != null) {
            titleText.setText(getResources().getString(R.string.text_like_Rate,
                    getArguments().getString("KEY_APP_NAME_RATE")));
        }
        setupStyle();
    }

    protected void setupStyle() {
        final int style = DialogFragment.STYLE_NO_TITLE;
        final int theme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        setStyle(style, theme);
        // Called from onViewCreated, so getDialog() is expected to be non-null by then.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void dismiss() {
        // Dismissing after the state has been saved throws; ignore it
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views, routes the five rows and the two text buttons to onClick, then sizes the
     * container, header and stars.
     */
    private void initViews() {
        backgroundImage = (ImageView) dialogView.findViewById(R.id.img_background_rate);
        starOneImage = (ImageView) dialogView.findViewById(R.id.img_rate_one);
        starTwoImage = (ImageView) dialogView.findViewById(R.id.img_rate_two);
        starThreeImage = (ImageView) dialogView.findViewById(R.id.img_rate_three);
        starFourImage = (ImageView) dialogView.findViewById(R.id.img_rate_four);
        starFiveImage = (ImageView) dialogView.findViewById(R.id.img_rate_five);
        notNowText = (TextView) dialogView.findViewById(R.id.txt_rate_not_now);
        titleText = (TextView) dialogView.findViewById(R.id.txt_rate_title);
        notNowText.setOnClickListener(this);
        submitText = (TextView) dialogView.findViewById(R.id.txt_rate_submit);
        submitText.setOnClickListener(this);
        rateOneLayout = (LinearLayout) dialogView.findViewById(R.id.ln_rate_one);
        rateOneLayout.setOnClickListener(this);
        rateTwoLayout = (LinearLayout) dialogView.findViewById(R.id.ln_rate_two);
        rateTwoLayout.setOnClickListener(this);
        rateThreeLayout = (LinearLayout) dialogView.findViewById(R.id.ln_rate_three);
        rateThreeLayout.setOnClickListener(this);
        rateFourLayout = (LinearLayout) dialogView.findViewById(R.id.ln_rate_four);
        rateFourLayout.setOnClickListener(this);
        rateFiveLayout = (LinearLayout) dialogView.findViewById(R.id.ln_rate_five);
        rateFiveLayout.setOnClickListener(this);
        rateLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_rate_us);
        setDialogWidth(rateLayout);
        setHeaderSize(backgroundImage);

        // Star sizes grow from 50 to 70 on the 720px reference. On a 1080px wide screen the first
        // star is 75px and the fifth 105px.
        scaleView(starOneImage, 50, 50);
        scaleView(starTwoImage, 55, 55);
        scaleView(starThreeImage, 60, 60);
        scaleView(starFourImage, 65, 65);
        scaleView(starFiveImage, 70, 70);
    }

    private DisplayMetrics getDisplayMetrics() {
        // Uses the system resources' metrics, while setDialogWidth and setHeaderSize take theirs
        // from DeviceUtils.
        return Resources.getSystem().getDisplayMetrics();
    }

    // Sizes are given for a 720px wide reference screen
    private void scaleView(View view, int widthDp, int heightDp) {
        // Multiplying before dividing keeps integer precision, and the division truncates. Height
        // keeps the widthDp:heightDp ratio. Example: 1080px wide with 60 gives 1080*60/720 = 90,
        // and height 90*60/60 = 90.
        int normalWidth = getDisplayMetrics().widthPixels * widthDp / 720;
        int heightSize = normalWidth * heightDp / widthDp;
        // The existing layout params are edited in place; this runs from onCreateView before the
        // view is first laid out.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = normalWidth;
        lp.height = heightSize;
    }

    private void setDialogWidth(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        final DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics();
        // 80% of the screen width, e.g. 1080 gives 864px.
        params.width = (int) (displayMetrics.widthPixels * 0.8d);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private void setHeaderSize(View headerImage) {
        int heightFlexible;
        ViewGroup.LayoutParams lp = headerImage.getLayoutParams();
        final DisplayMetrics dm = DeviceUtils.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Header width matches the container's 80%. Height is 13% of screen height, e.g. 1920*0.13
        // = 249.6, truncated to 249.
        lp.width = (int) (width * 0.8d);
        heightFlexible = (int) (height * 0.13d);
        lp.height = heightFlexible;
    }

    @Override
    public void onClick(View v) {
        // Each of the five row branches sets the rating, fills stars 1..n, unchecks the rest and
        // recolors the submit text. Only the fifth branch sets fiveStarSelected.
        final int id = v.getId();
        if (id == R.id.ln_rate_one) {
            selectedRating = 1;
            starOneImage.setImageResource(R.drawable.star_checked);
            starTwoImage.setImageResource(R.drawable.star_uncheck);
            starThreeImage.setImageResource(R.drawable.star_uncheck);
            starFourImage.setImageResource(R.drawable.star_uncheck);
            starFiveImage.setImageResource(R.drawable.star_uncheck);
            submitText.setTextColor(getResources().getColor(R.color.text_submit_rate_color));
            fiveStarSelected = false;
        } else if (id == R.id.ln_rate_two) {
            selectedRating = 2;
            starOneImage.setImageResource(R.drawable.star_checked);
            starTwoImage.setImageResource(R.drawable.star_checked);
            starThreeImage.setImageResource(R.drawable.star_uncheck);
            starFourImage.setImageResource(R.drawable.star_uncheck);
            starFiveImage.setImageResource(R.drawable.star_uncheck);
            submitText.setTextColor(getResources().getColor(R.color.text_submit_rate_color));
            fiveStarSelected = false;
        } else if (id == R.id.ln_rate_three) {
            selectedRating = 3;
            starOneImage.setImageResource(R.drawable.star_checked);
            starTwoImage.setImageResource(R.drawable.star_checked);
            starThreeImage.setImageResource(R.drawable.star_checked);
            starFourImage.setImageResource(R.drawable.star_uncheck);
            starFiveImage.setImageResource(R.drawable.star_uncheck);
            submitText.setTextColor(getResources().getColor(R.color.text_submit_rate_color));
            fiveStarSelected = false;
        } else if (id == R.id.ln_rate_four) {
            selectedRating = 4;
            starOneImage.setImageResource(R.drawable.star_checked);
            starTwoImage.setImageResource(R.drawable.star_checked);
            starThreeImage.setImageResource(R.drawable.star_checked);
            starFourImage.setImageResource(R.drawable.star_checked);
            starFiveImage.setImageResource(R.drawable.star_uncheck);
            submitText.setTextColor(getResources().getColor(R.color.text_submit_rate_color));
            fiveStarSelected = false;
        } else if (id == R.id.ln_rate_five) {
            selectedRating = 5;
            starOneImage.setImageResource(R.drawable.star_checked);
            starTwoImage.setImageResource(R.drawable.star_checked);
            starThreeImage.setImageResource(R.drawable.star_checked);
            starFourImage.setImageResource(R.drawable.star_checked);
            starFiveImage.setImageResource(R.drawable.star_checked);
            submitText.setTextColor(getResources().getColor(R.color.text_submit_rate_color));
            fiveStarSelected = true;

        } else if (id == R.id.txt_rate_not_now) {
            // Reports the current rating, which may be 0, and then dismisses.
            if (listener != null) {
                listener.onNotNow(selectedRating);
            }
            dismiss();
        } else if (id == R.id.txt_rate_submit) {
            // Submit does not dismiss; the listener handles what follows. A rating of 0 leads only
            // to showDefaultInterstitial.
            if (selectedRating > 0) {
                // The five-star callback needs both the flag and a listener; otherwise the general
                // callback is used, and only if a listener is set.
                if (fiveStarSelected && listener != null) {
                    listener.onFiveStarSubmitted(selectedRating);
                } else {
                    if (listener != null) {
                        listener.onRatingSubmitted(selectedRating);
                    }
                }
            } else {
                if (listener != null) {
                    listener.showDefaultInterstitial();
                }
            }

        }
    }

    /**
     * Callbacks the host implements to react to each outcome of the rating dialog.
     */
    public interface RateListener {
        void showDefaultInterstitial();
        void onNotNow(int selectedRating);
        void onRatingSubmitted(int selectedRating);
        void onFiveStarSubmitted(int selectedRating);
    }
}
