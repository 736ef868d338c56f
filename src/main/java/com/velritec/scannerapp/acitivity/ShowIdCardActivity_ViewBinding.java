/*
 * Binds the ID-card screen: the constructor stores the image view and two buttons in the screen's
 * fields and sends clicks of three views to onViewClicked, and unbind undoes both. Each clicked
 * view is also kept here so that unbind can remove its listener.
 */
package com.velritec.scannerapp.acitivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velritec.scannerapp.R;

public class ShowIdCardActivity_ViewBinding implements Unbinder {
  private ShowIdCardActivity target;

  private View deleteBtnView;

  private View editBtnView;

  private View imageToTextView;

  /**
   * Fills the target's view fields from source and sends clicks from all three buttons to
   * onViewClicked. llBtnImageToText gets a listener but no field.
   */
  public ShowIdCardActivity_ViewBinding(final ShowIdCardActivity target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'onViewClicked'");
    target.deleteBtn = Utils.castView(view, R.id.delete_btn, "field 'deleteBtn'", LinearLayout.class);
    deleteBtnView = view;
    // The debouncing listener ignores further clicks until the main looper has run its reset, so a
    // fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All three views share one handler, which tells them apart by the clicked view.
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_btn, "field 'editBtn' and method 'onViewClicked'");
    target.editBtn = Utils.castView(view, R.id.edit_btn, "field 'editBtn'", LinearLayout.class);
    editBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Only this kept reference lets unbind remove the listener, because the screen has no field
    // for this view.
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
    ShowIdCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.deleteBtn = null;
    target.editBtn = null;

    // Listeners go before the references, so the views stop calling into a screen whose fields are
    // already null.
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
    editBtnView.setOnClickListener(null);
    editBtnView = null;
    imageToTextView.setOnClickListener(null);
    imageToTextView = null;
  }
}
