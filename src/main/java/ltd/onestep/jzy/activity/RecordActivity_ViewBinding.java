/*
 * Binds the nine view fields of RecordActivity by ID and clears them on unbind, using the same
 * find-and-cast pattern as the other bindings. Every ID must exist in the searched view tree with
 * a matching type, or the constructor fails.
 */
package ltd.onestep.jzy.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.common.WaveLineView;

public class RecordActivity_ViewBinding implements Unbinder {
  private RecordActivity target;

  /**
   * Uses the decor view, so call it only after the activity's content view is set.
   */
  public RecordActivity_ViewBinding(RecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RecordActivity_ViewBinding(RecordActivity target, View source) {
    this.target = target;

    target.finishBtn = Utils.findRequiredViewAsType(source, R.id.finish_btn, "field 'finishBtn'", Button.class);
    target.recordBtn = Utils.findRequiredViewAsType(source, R.id.record_btn, "field 'recordBtn'", QMUIRoundButton.class);
    target.resetBtn = Utils.findRequiredViewAsType(source, R.id.reset_btn, "field 'resetBtn'", Button.class);
    target.timeTxt = Utils.findRequiredViewAsType(source, R.id.time_txt, "field 'timeTxt'", TextView.class);
    // wave_view is cast to the app's own WaveLineView, so the layout must declare that class for
    // this ID.
    target.waveLineView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'waveLineView'", WaveLineView.class);
    target.filenameTxt = Utils.findRequiredViewAsType(source, R.id.filename_txt, "field 'filenameTxt'", TextView.class);
    target.backLayout = Utils.findRequiredViewAsType(source, R.id.backLayout, "field 'backLayout'", FrameLayout.class);
    target.bgImg = Utils.findRequiredViewAsType(source, R.id.bg_img, "field 'bgImg'", ImageView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
  }

  @Override
  public void unbind() {
    RecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the activity reference first makes any later unbind call throw instead of running
    // twice.
    this.target = null;

    // Fields are cleared in the same order they were bound, so the activity no longer references
    // any of these views.
    target.finishBtn = null;
    target.recordBtn = null;
    target.resetBtn = null;
    target.timeTxt = null;
    target.waveLineView = null;
    target.filenameTxt = null;
    target.backLayout = null;
    target.bgImg = null;
    target.mTopBar = null;
  }
}
