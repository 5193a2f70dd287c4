/*
 * Binds TxtToAudioActivity's view fields to views found by id under a root view, and releases them
 * in unbind. The fields cover the top bar, the text editor and counter, playback time and seek
 * bar, the voice and speed pickers, a circular progress overlay, the voice list and a photo. The
 * one-argument constructor uses the window's decor view as that root. Every lookup is required: a
 * missing id or a view of another type fails with a message that names the field.
 */
package ltd.onestep.jzy.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.view.CircularProgressView;

public class TxtToAudioActivity_ViewBinding implements Unbinder {
  private TxtToAudioActivity target;

  /**
   * Searches the whole window, so the activity's content view must already be set when this runs.
   */
  public TxtToAudioActivity_ViewBinding(TxtToAudioActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TxtToAudioActivity_ViewBinding(TxtToAudioActivity target, View source) {
    this.target = target;

    // Each id maps to one field, and the class given is the type the view is cast to. Changing a
    // widget's type in the layout must be matched here and in the activity's field declaration.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'mEdit'", EditText.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'btnPlay'", ImageButton.class);
    target.txtCount = Utils.findRequiredViewAsType(source, R.id.txt_count, "field 'txtCount'", TextView.class);
    target.txtPlayTime = Utils.findRequiredViewAsType(source, R.id.txtPlayTime, "field 'txtPlayTime'", TextView.class);
    target.txtTotalTime = Utils.findRequiredViewAsType(source, R.id.txtTotalTime, "field 'txtTotalTime'", TextView.class);
    target.ratioSeekBar = Utils.findRequiredViewAsType(source, R.id.ratioSeekBar, "field 'ratioSeekBar'", SeekBar.class);
    target.txtChoseVcn = Utils.findRequiredViewAsType(source, R.id.txt_chose_vcn, "field 'txtChoseVcn'", TextView.class);
    target.txtSpeed = Utils.findRequiredViewAsType(source, R.id.txt_speed, "field 'txtSpeed'", TextView.class);
    target.txtCurrentSpeed = Utils.findRequiredViewAsType(source, R.id.txt_current_speed, "field 'txtCurrentSpeed'", TextView.class);
    target.txt_vcn_name = Utils.findRequiredViewAsType(source, R.id.txt_vcn_name, "field 'txt_vcn_name'", TextView.class);
    target.seekBarSpeed = Utils.findRequiredViewAsType(source, R.id.seekBar_speed, "field 'seekBarSpeed'", SeekBar.class);
    target.includeVcn = Utils.findRequiredViewAsType(source, R.id.include_vcn, "field 'includeVcn'", RelativeLayout.class);
    target.includeSpeed = Utils.findRequiredViewAsType(source, R.id.include_speed, "field 'includeSpeed'", RelativeLayout.class);
    target.relative_progress = Utils.findRequiredViewAsType(source, R.id.relative_progress, "field 'relative_progress'", RelativeLayout.class);
    // circleProgressBar expects the app's own CircularProgressView, not a platform widget.
    target.circleProgressBar = Utils.findRequiredViewAsType(source, R.id.circleProgressBar, "field 'circleProgressBar'", CircularProgressView.class);
    target.txt_progress = Utils.findRequiredViewAsType(source, R.id.txt_progress, "field 'txt_progress'", TextView.class);
    target.recycleViewVcn = Utils.findRequiredViewAsType(source, R.id.recycleViewVcn, "field 'recycleViewVcn'", RecyclerView.class);
    target.txt_vcn_child = Utils.findRequiredViewAsType(source, R.id.txt_vcn_child, "field 'txt_vcn_child'", TextView.class);
    target.txt_vcn_man = Utils.findRequiredViewAsType(source, R.id.txt_vcn_man, "field 'txt_vcn_man'", TextView.class);
    target.txt_vcn_girl = Utils.findRequiredViewAsType(source, R.id.txt_vcn_girl, "field 'txt_vcn_girl'", TextView.class);
    // photo_img must be a QMUIRadiusImageView in the layout, or the cast check fails.
    target.photo_img = Utils.findRequiredViewAsType(source, R.id.photo_img, "field 'photo_img'", QMUIRadiusImageView.class);
  }

  @Override
  public void unbind() {
    // Clearing target before the fields means a repeated unbind throws IllegalStateException
    // instead of running twice.
    TxtToAudioActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all twenty-two fields set in the constructor, dropping the activity's references to
    // its views.
    target.mTopBar = null;
    target.mEdit = null;
    target.btnPlay = null;
    target.txtCount = null;
    target.txtPlayTime = null;
    target.txtTotalTime = null;
    target.ratioSeekBar = null;
    target.txtChoseVcn = null;
    target.txtSpeed = null;
    target.txtCurrentSpeed = null;
    target.txt_vcn_name = null;
    target.seekBarSpeed = null;
    target.includeVcn = null;
    target.includeSpeed = null;
    target.relative_progress = null;
    target.circleProgressBar = null;
    target.txt_progress = null;
    target.recycleViewVcn = null;
    target.txt_vcn_child = null;
    target.txt_vcn_man = null;
    target.txt_vcn_girl = null;
    target.photo_img = null;
  }
}
