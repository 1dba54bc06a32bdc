/*
 * Screen with two buttons. A tap on btnSuccess shows a SweetAlertDialog, and its confirm handler
 * dismisses the dialog and shows a toast. btnFailed and the View.OnClickListener onClick do
 * nothing. TestActivity_ViewBinding wires the button clicks to onSuccess and onFailed directly, so
 * onClick is never the path taken.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import lansatix.util.ToastUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class TestActivity extends BaseActivity implements View.OnClickListener {

  @BindView(R.id.btnSuccess)
  Button btnSuccess;
  @BindView(R.id.btnFailed)
  Button btnFailed;

  @Override
  public int getLayoutId() {
    return R.layout.activity_test;
  }

  @Override
  protected void initViews() {

  }

  @Override
  protected void initData() {

  }


  @OnClick({R.id.btnSuccess})
  void onSuccess(View view) {
    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, 2);
    sweetAlertDialog.setTitleText("Good job!")
        .showCancelButton(false)
        .setContentText("You clicked the button!")
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
          @Override
          public void onClick(SweetAlertDialog sDialog) {
            // The dialog is dismissed and the toast shown only while the activity is not
            // finishing. Otherwise the confirm tap does nothing.
            if(!isFinishing()){
              sDialog.dismiss();
              ToastUtils.show("CLICK OK");
            }
          }
        })
        .show();
  }

  @OnClick({R.id.btnFailed})
  void onFailed(View view) {
  }

  @Override
  public void onClick(View view) {
  }

}
