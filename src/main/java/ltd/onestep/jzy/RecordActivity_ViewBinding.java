/*
 * Wires RecordActivity's view fields to views found by id, and clears them again. The one-argument
 * constructor searches the activity's window decor view. The two-argument constructor takes any
 * root view and fills each field with Utils.findRequiredViewAsType. It keeps the activity so that
 * unbind can later set every bound field to null. Each lookup fails if its id is absent or the
 * view found is of another type.
 */
package ltd.onestep.jzy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.common.WaveLineView;

public class RecordActivity_ViewBinding implements Unbinder {
  private RecordActivity target;

  @UiThread
  public RecordActivity_ViewBinding(RecordActivity target) {
    // Binding from the decor view means the activity's content view must already be set, or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordActivity_ViewBinding(RecordActivity target, View source) {
    this.target = target;

    target.finishBtn = Utils.findRequiredViewAsType(source, R.id.finish_btn, "field 'finishBtn'", Button.class);
    target.recordBtn = Utils.findRequiredViewAsType(source, R.id.record_btn, "field 'recordBtn'", QMUIRoundButton.class);
    target.resetBtn = Utils.findRequiredViewAsType(source, R.id.reset_btn, "field 'resetBtn'", Button.class);
    target.timeTxt = Utils.findRequiredViewAsType(source, R.id.time_txt, "field 'timeTxt'", TextView.class);
    target.waveLineView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'waveLineView'", WaveLineView.class);
    target.filenameTxt = Utils.findRequiredViewAsType(source, R.id.filename_txt, "field 'filenameTxt'", TextView.class);
    target.backLayout = Utils.findRequiredViewAsType(source, R.id.backLayout, "field 'backLayout'", FrameLayout.class);
    target.bgImg = Utils.findRequiredViewAsType(source, R.id.bg_img, "field 'bgImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordActivity target = this.target;
    // Unbind may run only once: the first call sets target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finishBtn = null;
    target.recordBtn = null;
    target.resetBtn = null;
    target.timeTxt = null;
    target.waveLineView = null;
    target.filenameTxt = null;
    target.backLayout = null;
    target.bgImg = null;
  }
}
