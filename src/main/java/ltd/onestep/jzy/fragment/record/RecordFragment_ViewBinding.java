/*
 * Binds the fragment's five view fields to their views by id, and clears them all again on unbind.
 * findRequiredViewAsType throws if a view is missing from the layout or has a different type, so a
 * layout without one of these ids fails at bind time.
 */
package ltd.onestep.jzy.fragment.record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.common.WaveLineView;

public class RecordFragment_ViewBinding implements Unbinder {
  private RecordFragment target;

  @UiThread
  public RecordFragment_ViewBinding(RecordFragment target, View source) {
    this.target = target;

    target.finishBtn = Utils.findRequiredViewAsType(source, R.id.finish_btn, "field 'finishBtn'", QMUIRoundButton.class);
    target.recordBtn = Utils.findRequiredViewAsType(source, R.id.record_btn, "field 'recordBtn'", QMUIRoundButton.class);
    target.resetBtn = Utils.findRequiredViewAsType(source, R.id.reset_btn, "field 'resetBtn'", QMUIRoundButton.class);
    target.timeTxt = Utils.findRequiredViewAsType(source, R.id.time_txt, "field 'timeTxt'", TextView.class);
    target.waveLineView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'waveLineView'", WaveLineView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordFragment target = this.target;
    // The binding can be cleared only once. A second call finds the target already null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so that a repeated call is
    // detected.
    this.target = null;

    target.finishBtn = null;
    target.recordBtn = null;
    target.resetBtn = null;
    target.timeTxt = null;
    target.waveLineView = null;
  }
}
