/*
 * Binds the views of a PlayActivity layout to its fields by ID and clears them again on unbind.
 * Each lookup goes through ButterKnife's Utils.findRequiredViewAsType, which casts the found view
 * to the given class and fails when the view is absent or of another type. Because of that, every
 * ID below must exist in the tree that source belongs to. The binding holds its activity until
 * unbind, which nulls that reference and then every field it set.
 */
package ltd.onestep.jzy.activity;

import android.support.constraint.ConstraintLayout;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;

public class PlayActivity_ViewBinding implements Unbinder {
  private PlayActivity target;

  /**
   * Uses the window's decor view as the search root, so it must run after the activity has set its
   * content view.
   */
  public PlayActivity_ViewBinding(PlayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PlayActivity_ViewBinding(PlayActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error message if the view cannot be found or cast.
    // Here and below, several field names differ from their IDs, such as photo_img bound to
    // photoBtn and ratioSeekBar bound to playBar.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.bgImg = Utils.findRequiredViewAsType(source, R.id.bg_img, "field 'bgImg'", ImageView.class);
    target.boxLayout = Utils.findRequiredViewAsType(source, R.id.boxLayout, "field 'boxLayout'", ConstraintLayout.class);
    target.photoBtn = Utils.findRequiredViewAsType(source, R.id.photo_img, "field 'photoBtn'", QMUIRadiusImageView.class);
    target.authorTxt = Utils.findRequiredViewAsType(source, R.id.author_txt, "field 'authorTxt'", TextView.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'btnShare'", QMUIRoundButton.class);
    target.btnToText = Utils.findRequiredViewAsType(source, R.id.btn_to_text, "field 'btnToText'", QMUIRoundButton.class);
    // These are container layouts. bottom_layout keeps the layout ID as its field name, and both
    // seek containers are QMUILinearLayouts.
    target.bottom_layout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottom_layout'", LinearLayout.class);
    target.seekLayout = Utils.findRequiredViewAsType(source, R.id.seekLayout, "field 'seekLayout'", QMUILinearLayout.class);
    target.seekLayoutFull = Utils.findRequiredViewAsType(source, R.id.seekLayout_full, "field 'seekLayoutFull'", QMUILinearLayout.class);
    target.playModeBtn = Utils.findRequiredViewAsType(source, R.id.play_mode_btn, "field 'playModeBtn'", ImageButton.class);
    target.preBtn = Utils.findRequiredViewAsType(source, R.id.pre_play_btn, "field 'preBtn'", ImageButton.class);
    target.playBtn = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'playBtn'", ImageButton.class);
    target.nextPlayBtn = Utils.findRequiredViewAsType(source, R.id.next_play_btn, "field 'nextPlayBtn'", ImageButton.class);
    target.playedTimeTxt = Utils.findRequiredViewAsType(source, R.id.played_time_txt, "field 'playedTimeTxt'", TextView.class);
    target.leftTimeTxt = Utils.findRequiredViewAsType(source, R.id.left_time_txt, "field 'leftTimeTxt'", TextView.class);
    target.playBar = Utils.findRequiredViewAsType(source, R.id.ratioSeekBar, "field 'playBar'", SeekBar.class);
    // The fields ending in Full form a second set of time labels, seek bar and buttons, each bound
    // to its own _full ID separate from the matching fields above.
    target.playedTimeTxtFull = Utils.findRequiredViewAsType(source, R.id.played_time_txt_full, "field 'playedTimeTxtFull'", TextView.class);
    target.leftTimeTxtFull = Utils.findRequiredViewAsType(source, R.id.left_time_txt_full, "field 'leftTimeTxtFull'", TextView.class);
    target.playBarFull = Utils.findRequiredViewAsType(source, R.id.ratioSeekBar_full, "field 'playBarFull'", SeekBar.class);
    target.playBtnFull = Utils.findRequiredViewAsType(source, R.id.play_btn_full, "field 'playBtnFull'", ImageButton.class);
    target.btnSwitchFull = Utils.findRequiredViewAsType(source, R.id.btn_switch_full, "field 'btnSwitchFull'", ImageButton.class);
    target.txtSpeed = Utils.findRequiredViewAsType(source, R.id.txt_speed, "field 'txtSpeed'", TextView.class);
    target.btnSwitch = Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'btnSwitch'", ImageButton.class);
    // The surfaceView field is typed as a TextureView, not a SurfaceView, so code using it must
    // treat it as a TextureView.
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", TextureView.class);
    target.coverImg = Utils.findRequiredViewAsType(source, R.id.cover_img, "field 'coverImg'", QMUIRadiusImageView.class);
    target.filenameTxt = Utils.findRequiredViewAsType(source, R.id.filename_txt, "field 'filenameTxt'", TextView.class);
    target.videoBox = Utils.findRequiredViewAsType(source, R.id.video_view_layout, "field 'videoBox'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    PlayActivity target = this.target;
    // A second unbind call fails here instead of nulling fields on a stale target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding no longer holds the activity once
    // this call returns.
    this.target = null;

    target.mTopBar = null;
    target.bgImg = null;
    target.boxLayout = null;
    target.photoBtn = null;
    target.authorTxt = null;
    target.btnShare = null;
    target.btnToText = null;
    target.bottom_layout = null;
    target.seekLayout = null;
    target.seekLayoutFull = null;
    target.playModeBtn = null;
    target.preBtn = null;
    target.playBtn = null;
    target.nextPlayBtn = null;
    target.playedTimeTxt = null;
    target.leftTimeTxt = null;
    target.playBar = null;
    target.playedTimeTxtFull = null;
    target.leftTimeTxtFull = null;
    target.playBarFull = null;
    target.playBtnFull = null;
    target.btnSwitchFull = null;
    target.txtSpeed = null;
    target.btnSwitch = null;
    target.surfaceView = null;
    target.coverImg = null;
    target.filenameTxt = null;
    target.videoBox = null;
  }
}
