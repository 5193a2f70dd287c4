/*
 * Binds TextDisplayActivity's eleven view fields to views in its layout and clears them again. The
 * one-argument constructor searches the window's decor view, while the two-argument one searches
 * any given root; TextDisplayActivity's ButterKnife.bind(this, v) call supplies its inflated
 * layout. Each lookup finds the view by id and casts it to the field's type, and the quoted field
 * name appears in the error if the view is missing or of another type.
 */
package ltd.onestep.jzy.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.view.JustifyTextView;

public class TextDisplayActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private TextDisplayActivity target;

  public TextDisplayActivity_ViewBinding(TextDisplayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TextDisplayActivity_ViewBinding(TextDisplayActivity target, View source) {
    this.target = target;

    // The class passed with each id must match both the widget in the layout and the field's
    // declared type in the activity.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.playedTimeTxtFull = Utils.findRequiredViewAsType(source, R.id.played_time_txt_full, "field 'playedTimeTxtFull'", TextView.class);
    target.leftTimeTxtFull = Utils.findRequiredViewAsType(source, R.id.left_time_txt_full, "field 'leftTimeTxtFull'", TextView.class);
    target.playBarFull = Utils.findRequiredViewAsType(source, R.id.ratioSeekBar_full, "field 'playBarFull'", SeekBar.class);
    target.playBtnFull = Utils.findRequiredViewAsType(source, R.id.play_btn_full, "field 'playBtnFull'", ImageButton.class);
    target.txt_text = Utils.findRequiredViewAsType(source, R.id.txt_text, "field 'txt_text'", JustifyTextView.class);
    target.seekLayout_full = Utils.findRequiredViewAsType(source, R.id.seekLayout_full, "field 'seekLayout_full'", QMUILinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.btn_to_text = Utils.findRequiredViewAsType(source, R.id.btn_to_text, "field 'btn_to_text'", QMUIRoundButton.class);
    target.linear_wait_result = Utils.findRequiredViewAsType(source, R.id.linear_wait_result, "field 'linear_wait_result'", LinearLayout.class);
    target.txt_req_result = Utils.findRequiredViewAsType(source, R.id.txt_req_result, "field 'txt_req_result'", TextView.class);
  }

  @Override
  public void unbind() {
    // unbind works once: it drops the target reference first, so a second call throws
    // IllegalStateException, and then it nulls every bound field.
    TextDisplayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.playedTimeTxtFull = null;
    target.leftTimeTxtFull = null;
    target.playBarFull = null;
    target.playBtnFull = null;
    target.txt_text = null;
    target.seekLayout_full = null;
    target.scrollView = null;
    target.btn_to_text = null;
    target.linear_wait_result = null;
    target.txt_req_result = null;
  }
}
