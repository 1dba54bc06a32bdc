/*
 * Shows an exit confirmation dialog. Cancel only dismisses it, rate opens this app's store page,
 * and close dismisses it and finishes the host activity. The dialog can also show an optional
 * promoted app image from an AdsInfo argument and an optional AdMob rectangle when a banner id
 * argument is given. It can also hold a nested more-apps fragment, which is recoloured when the
 * view is set up and removed from the support fragment manager when the dialog is dismissed. Views
 * and listeners are wired in onCreateView, and argument-driven content is set up in onViewCreated.
 */
package com.raltavan.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bazooka.admob.AdMobManager;

import lansatix.util.DeviceUtils;

import com.privoza.networklibs.core.model.AdsInfo;
import com.raltavan.R;

public class ExitDialogFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Found in the fragment manager rather than created here, and removed again in onDismiss.
     */
    private MoreAppHorizontalFragment moreAppFragment;

    private LinearLayout adsContainer;
    private LinearLayout exitContainer;

    private Button cancelButton;
    private Button rateButton;
    private Button closeButton;

    private ImageView defaultAppImage;

    /**
     * Read from the ADMOB_BANNER argument; null or empty means no ad is added.
     */
    private String bannerId;
    /**
     * Read from the ADS_INFO argument; it drives the promoted image and its tap target.
     */
    private AdsInfo adsInfo;

    protected void configureDialog() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is built, which is when the style is read.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_exit_fragment, container, false);

        // The more-apps fragment is looked up by id in getFragmentManager(). If none is found, it
        // stays null and its colours are not set.
        moreAppFragment = (MoreAppHorizontalFragment) getFragmentManager().findFragmentById(R.id.fragment_more_app);

        adsContainer = rootView.findViewById(R.id.linear_ads);
        exitContainer = rootView.findViewById(R.id.linear_top_exit);

        cancelButton = rootView.findViewById(R.id.button_cancel);
        rateButton = rootView.findViewById(R.id.button_rate);
        closeButton = rootView.findViewById(R.id.button_close);

        defaultAppImage = rootView.findViewById(R.id.image_app_default);

        cancelButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        defaultAppImage.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the view exists, so the dialog window from getDialog() is available when its
        // title feature and background are set.
        configureDialog();

        // Arguments from getArguments() must be present: getArguments() is dereferenced directly.
        // ADS_INFO and ADMOB_BANNER may each be missing.
        adsInfo = (AdsInfo) getArguments().getSerializable("ADS_INFO");
        bannerId = getArguments().getString("ADMOB_BANNER");

        if (moreAppFragment != null) {
            moreAppFragment.setTextColor(getResources().getColor(R.color.color_text_exit_dialog));
            moreAppFragment.setBackgroundColor(getResources().getColor(R.color.color_bg_exit_dialog));
        }

        // With an AdsInfo, the top section is shown and its image loaded. Without one, the section
        // is removed from the layout, so the image can't be tapped.
        if (adsInfo != null) {
            exitContainer.setVisibility(View.VISIBLE);
            DeviceUtils.loadImage(getContext(), defaultAppImage, adsInfo.getUrlImage(), R.drawable.my_lib_icon_default, R.drawable.my_lib_icon_default);
        } else {
            exitContainer.setVisibility(View.GONE);
        }

        setupAdsBanner();
    }


    /**
     * Adds an AdMob rectangle into the linear_ads container of rootView only when a banner id is
     * present. Otherwise the container stays empty.
     */
    private void setupAdsBanner() {
        if (!TextUtils.isEmpty(bannerId)) {
            AdMobManager.getInstance().addRectangle(getActivity(), R.id.linear_ads, rootView, bannerId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.button_cancel) {
            dismiss();
        } else if (id == R.id.button_rate) {
            // Opens the store listing of the host activity's own package.
            DeviceUtils.openPlayStore(getActivity(), getActivity().getPackageName());
        } else if (id == R.id.button_close) {
            // Dismisses the dialog before finishing the host activity.
            dismiss();
            getActivity().finish();
        } else if (id == R.id.image_app_default) {
            if (adsInfo != null) {
                // This variable holds the target URL. An empty URL falls back to the store page of
                // the advertised package; otherwise the URL is opened.
                String packageName = adsInfo.getUrlTarget();
                if (DeviceUtils.isEmpty(packageName)) {
                    DeviceUtils.openPlayStore(getContext(), adsInfo.getPackageName());
                } else {
                    DeviceUtils.openUrl(getContext(), packageName);
                }
            }
        }
    }

    /**
     * Removes the nested more-apps fragment from the activity's support fragment manager. Each
     * step is skipped when the activity, the manager or the fragment is null.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (getActivity() != null) {
            FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            if (supportFragmentManager != null) {
                if (moreAppFragment != null) {
                    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    fragmentTransaction.remove(moreAppFragment);
                    fragmentTransaction.commit();
                }
            }
        }
    }

}
