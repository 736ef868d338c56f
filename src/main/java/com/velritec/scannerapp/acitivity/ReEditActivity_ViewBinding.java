/*
 * Binds ReEditActivity's views into its fields when ButterKnife.bind runs, and sends clicks on the
 * rotate, crop, delete and image-to-text views to onViewClicked. unbind reverses all of it,
 * clearing the fields and click listeners.
 */
package com.velritec.scannerapp.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velritec.scannerapp.R;

public class ReEditActivity_ViewBinding implements Unbinder {
  private ReEditActivity target;

  private View rotateBtnView;

  private View cropBtnView;

  private View deleteBtnView;

  private View imageToTextView;

  public ReEditActivity_ViewBinding(final ReEditActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // string names the field in that error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.imageLinear = Utils.findRequiredViewAsType(source, R.id.image_linear, "field 'imageLinear'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rotate_btn, "field 'rotateBtn' and method 'onViewClicked'");
    target.rotateBtn = Utils.castView(view, R.id.rotate_btn, "field 'rotateBtn'", LinearLayout.class);
    rotateBtnView = view;
    // DebouncingOnClickListener drops clicks that arrive before a re-enable it posts to the main
    // thread, so a double tap triggers one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.crop_btn, "field 'cropBtn' and method 'onViewClicked'");
    target.cropBtn = Utils.castView(view, R.id.crop_btn, "field 'cropBtn'", LinearLayout.class);
    cropBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'onViewClicked'");
    target.deleteBtn = Utils.castView(view, R.id.delete_btn, "field 'deleteBtn'", LinearLayout.class);
    deleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // This view only gets a click listener; it is kept so unbind can clear it.
    view = Utils.findRequiredView(source, R.id.llBtnImageToText, "method 'onViewClicked'");
    imageToTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ReEditActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields and listeners drops references between the activity and its views.
    target.imageView = null;
    target.imageLinear = null;
    target.rotateBtn = null;
    target.cropBtn = null;
    target.deleteBtn = null;

    rotateBtnView.setOnClickListener(null);
    rotateBtnView = null;
    cropBtnView.setOnClickListener(null);
    cropBtnView = null;
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
    imageToTextView.setOnClickListener(null);
    imageToTextView = null;
  }
}
