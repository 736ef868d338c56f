/*
 * Binds the image editor's views: the constructor looks up six required views by id and stores
 * them in the editor's fields, and unbind sets those fields back to null. Only fields are bound
 * here, so unbind has no listeners to remove.
 */
package com.velritec.scannerapp.acitivity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velritec.scannerapp.R;

import me.pqpo.smartcropperlib.view.CropImageView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ImageEditorActivity_ViewBinding implements Unbinder {
  private ImageEditorActivity target;

  /**
   * Fills the target's view fields from source. The editor sets its own click listeners.
   */
  public ImageEditorActivity_ViewBinding(ImageEditorActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another class, and names
    // the quoted field in its message.
    target.captureImageView = Utils.findRequiredViewAsType(source, R.id.crop_image_view, "field 'captureImageView'", CropImageView.class);
    target.brightnessSeekBar = Utils.findRequiredViewAsType(source, R.id.brightness_seekBar, "field 'brightnessSeekBar'", DiscreteSeekBar.class);
    target.contrastSeekBar = Utils.findRequiredViewAsType(source, R.id.contrast_seekBar, "field 'contrastSeekBar'", DiscreteSeekBar.class);
    target.detailsSeekbar = Utils.findRequiredViewAsType(source, R.id.details_seekbar, "field 'detailsSeekbar'", DiscreteSeekBar.class);
    target.recyclerViewLinear = Utils.findRequiredViewAsType(source, R.id.recycler_view_linear, "field 'recyclerViewLinear'", LinearLayout.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.save_btn, "field 'saveButton'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ImageEditorActivity target = this.target;
    // The cleared target marks the binding as released, so a second unbind fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be freed while the editor object itself lives on.
    target.captureImageView = null;
    target.brightnessSeekBar = null;
    target.contrastSeekBar = null;
    target.detailsSeekbar = null;
    target.recyclerViewLinear = null;
    target.saveButton = null;
  }
}
