/*
 * Connects PlayFragment's @BindView fields to the views of its inflated layout and clears them
 * again. The constructor looks up each id in the source view, checks its type and stores it in the
 * matching package-visible field. unbind nulls the same fields and its own target reference, so
 * the fragment no longer holds the views. ButterKnife.bind in PlayFragment.onCreateView creates
 * this object, and unbind can succeed once only.
 */
package ltd.onestep.jzy.fragment.record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;

public class PlayFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks bindings that are already
   * released.
   */
  private PlayFragment target;

  @UiThread
  public PlayFragment_ViewBinding(PlayFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent or the
    // view has another type. A layout change therefore fails here, not later as a null field.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mCoverLayout = Utils.findRequiredViewAsType(source, R.id.cover_layout, "field 'mCoverLayout'", QMUILinearLayout.class);
    target.bgImg = Utils.findRequiredViewAsType(source, R.id.bg_img, "field 'bgImg'", ImageView.class);
    target.coverImg = Utils.findRequiredViewAsType(source, R.id.cover_img, "field 'coverImg'", ImageView.class);
    target.titleTxt = Utils.findRequiredViewAsType(source, R.id.title_txt, "field 'titleTxt'", TextView.class);
    target.photoBtn = Utils.findRequiredViewAsType(source, R.id.photo_img, "field 'photoBtn'", ShapedImageView.class);
    target.authorTxt = Utils.findRequiredViewAsType(source, R.id.author_txt, "field 'authorTxt'", TextView.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share_btn, "field 'shareBtn'", QMUIRoundButton.class);
    target.filenameTxt = Utils.findRequiredViewAsType(source, R.id.filename_txt, "field 'filenameTxt'", TextView.class);
    target.playModeBtn = Utils.findRequiredViewAsType(source, R.id.play_mode_btn, "field 'playModeBtn'", ImageButton.class);
    target.preBtn = Utils.findRequiredViewAsType(source, R.id.pre_play_btn, "field 'preBtn'", ImageButton.class);
    target.playBtn = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'playBtn'", ImageButton.class);
    target.nextPlayBtn = Utils.findRequiredViewAsType(source, R.id.next_play_btn, "field 'nextPlayBtn'", ImageButton.class);
    target.editBtn = Utils.findRequiredViewAsType(source, R.id.edit_btn, "field 'editBtn'", ImageButton.class);
    target.playedTimeTxt = Utils.findRequiredViewAsType(source, R.id.played_time_txt, "field 'playedTimeTxt'", TextView.class);
    target.leftTimeTxt = Utils.findRequiredViewAsType(source, R.id.left_time_txt, "field 'leftTimeTxt'", TextView.class);
    target.playBar = Utils.findRequiredViewAsType(source, R.id.ratioSeekBar, "field 'playBar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayFragment target = this.target;
    // A second call throws, because the reference is cleared just below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so views of a destroyed layout are not kept alive through the
    // fragment.
    target.mTopBar = null;
    target.mCoverLayout = null;
    target.bgImg = null;
    target.coverImg = null;
    target.titleTxt = null;
    target.photoBtn = null;
    target.authorTxt = null;
    target.shareBtn = null;
    target.filenameTxt = null;
    target.playModeBtn = null;
    target.preBtn = null;
    target.playBtn = null;
    target.nextPlayBtn = null;
    target.editBtn = null;
    target.playedTimeTxt = null;
    target.leftTimeTxt = null;
    target.playBar = null;
  }
}
