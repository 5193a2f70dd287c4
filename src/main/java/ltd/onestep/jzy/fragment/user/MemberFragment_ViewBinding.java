/*
 * Finds the views that MemberFragment uses by resource id within the inflated layout and assigns
 * them to the fragment's fields, then sets them all to null on unbind. The fragment's
 * ButterKnife.bind call in onCreateView passes the inflated view as source, and that call must
 * come before any field is read. unbind may run only once.
 */
package ltd.onestep.jzy.fragment.user;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;

public class MemberFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it is null after unbind, which marks the bindings as cleared.
   */
  private MemberFragment target;

  /**
   * Every lookup is required: a missing id or a view of another class throws at once, and the
   * exception names the field from the quoted text.
   */
  public MemberFragment_ViewBinding(MemberFragment target, View source) {
    this.target = target;

    // Several field and id names differ, e.g. btn_vip reads vip_buy_btn and vipCapacity reads
    // vip_free_txt, so search by id when changing the layout.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.main_scrollview, "field 'scrollView'", ScrollView.class);
    target.viplayout = Utils.findRequiredViewAsType(source, R.id.vip_layout, "field 'viplayout'", QMUILinearLayout.class);
    target.superviplayout = Utils.findRequiredViewAsType(source, R.id.super_vip_layout, "field 'superviplayout'", QMUILinearLayout.class);
    target.btn_vip = Utils.findRequiredViewAsType(source, R.id.vip_buy_btn, "field 'btn_vip'", QMUIRoundButton.class);
    target.btn_svip = Utils.findRequiredViewAsType(source, R.id.super_vip_buy_btn, "field 'btn_svip'", QMUIRoundButton.class);
    target.vip_features_layout1 = Utils.findRequiredViewAsType(source, R.id.vip_features_layout1, "field 'vip_features_layout1'", QMUILinearLayout.class);
    target.vip_features_layout2 = Utils.findRequiredViewAsType(source, R.id.vip_features_layout2, "field 'vip_features_layout2'", QMUILinearLayout.class);
    target.vip_features_layout3 = Utils.findRequiredViewAsType(source, R.id.vip_features_layout3, "field 'vip_features_layout3'", QMUILinearLayout.class);
    target.vip_features_layout4 = Utils.findRequiredViewAsType(source, R.id.vip_features_layout4, "field 'vip_features_layout4'", QMUILinearLayout.class);
    target.vipUnitTitle = Utils.findRequiredViewAsType(source, R.id.vip_eachyear_txt, "field 'vipUnitTitle'", TextView.class);
    target.svipUnitTitle = Utils.findRequiredViewAsType(source, R.id.super_vip_eachyear_txt, "field 'svipUnitTitle'", TextView.class);
    target.svipPrice = Utils.findRequiredViewAsType(source, R.id.super_vip_price_txt, "field 'svipPrice'", TextView.class);
    target.vipPrice = Utils.findRequiredViewAsType(source, R.id.vip_price_txt, "field 'vipPrice'", TextView.class);
    target.vipCapacity = Utils.findRequiredViewAsType(source, R.id.vip_free_txt, "field 'vipCapacity'", TextView.class);
    target.svipCapacity = Utils.findRequiredViewAsType(source, R.id.super_vip_free_txt, "field 'svipCapacity'", TextView.class);
  }

  @Override
  public void unbind() {
    MemberFragment target = this.target;
    // Calling unbind twice throws rather than clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so this binding no longer
    // holds the fragment.
    this.target = null;

    // After this every bound field reads null until bind runs again.
    target.mTopBar = null;
    target.scrollView = null;
    target.viplayout = null;
    target.superviplayout = null;
    target.btn_vip = null;
    target.btn_svip = null;
    target.vip_features_layout1 = null;
    target.vip_features_layout2 = null;
    target.vip_features_layout3 = null;
    target.vip_features_layout4 = null;
    target.vipUnitTitle = null;
    target.svipUnitTitle = null;
    target.svipPrice = null;
    target.vipPrice = null;
    target.vipCapacity = null;
    target.svipCapacity = null;
  }
}
