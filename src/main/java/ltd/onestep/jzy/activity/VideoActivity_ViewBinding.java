/*
 * Binds VideoActivity's recording and playback views: the finish, record and reset buttons, a time
 * label, the button panel, the record SurfaceView, the app's CustomerVideoView, a background image
 * and the top bar. Lookups by id run under the given root, or under the decor view for the
 * one-argument constructor, and each fails with the quoted field name if the view is missing or of
 * another type. unbind may run only once; it clears the target and then every field.
 */
package ltd.onestep.jzy.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.common.CustomerVideoView;

public class VideoActivity_ViewBinding implements Unbinder {
  private VideoActivity target;

  public VideoActivity_ViewBinding(VideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoActivity_ViewBinding(VideoActivity target, View source) {
    this.target = target;

    target.finishBtn = Utils.findRequiredViewAsType(source, R.id.finish_btn, "field 'finishBtn'", Button.class);
    target.recordBtn = Utils.findRequiredViewAsType(source, R.id.record_btn, "field 'recordBtn'", QMUIRoundButton.class);
    target.resetBtn = Utils.findRequiredViewAsType(source, R.id.reset_btn, "field 'resetBtn'", Button.class);
    target.timeTxt = Utils.findRequiredViewAsType(source, R.id.time_txt, "field 'timeTxt'", TextView.class);
    target.buttonpanel = Utils.findRequiredViewAsType(source, R.id.buttonPanel, "field 'buttonpanel'", RelativeLayout.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.record_surfaceView, "field 'surfaceView'", SurfaceView.class);
    // mVideoView must be the app's CustomerVideoView in the layout, not a platform VideoView.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", CustomerVideoView.class);
    target.bgImg = Utils.findRequiredViewAsType(source, R.id.bg_img, "field 'bgImg'", ImageView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
  }

  @Override
  public void unbind() {
    // A second call finds target already null and throws IllegalStateException.
    VideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finishBtn = null;
    target.recordBtn = null;
    target.resetBtn = null;
    target.timeTxt = null;
    target.buttonpanel = null;
    target.surfaceView = null;
    target.mVideoView = null;
    target.bgImg = null;
    target.mTopBar = null;
  }
}
