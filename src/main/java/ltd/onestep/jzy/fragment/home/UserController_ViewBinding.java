/*
 * Looks up each view that UserController uses by its resource id and stores it in the controller's
 * fields, then sets those fields back to null on unbind. The constructor must run after the views
 * exist in the given source. Each lookup is required and fails with an exception when an id is
 * missing or its view has another type. Between the two calls the binding keeps the controller in
 * its one field, and unbind may be called only once.
 */
package ltd.onestep.jzy.fragment.home;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import ltd.onestep.jzy.R;

public class UserController_ViewBinding implements Unbinder {
  /**
   * Holds the controller whose fields were filled; unbind sets it to null, which is how a second
   * unbind is detected.
   */
  private UserController target;

  /**
   * Searches the controller itself for the views, so the controller is its own source; this
   * compiles only because UserController is a View.
   */
  public UserController_ViewBinding(UserController target) {
    this(target, target);
  }

  /**
   * Fills every field in one pass; if a lookup throws, the fields assigned before it keep their
   * views and the later ones are left untouched.
   */
  public UserController_ViewBinding(UserController target, View source) {
    this.target = target;

    // Each call finds the view by id under source and casts it to the given class; the quoted text
    // names the field in the exception raised when the view is absent or of the wrong type.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.photoImg = Utils.findRequiredViewAsType(source, R.id.photo_img, "field 'photoImg'", QMUIRadiusImageView.class);
    // Field and id names differ here: progressBar reads R.id.sizebar, just as mainLayout below
    // reads R.id.main_container.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.sizebar, "field 'progressBar'", ProgressBar.class);
    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btnlogout, "field 'btnLogout'", TextView.class);
    target.btnEdit = Utils.findRequiredViewAsType(source, R.id.edit_btn, "field 'btnEdit'", ImageButton.class);
    target.btnWeixin = Utils.findRequiredViewAsType(source, R.id.btnweixin, "field 'btnWeixin'", QMUILinearLayout.class);
    target.btnQQ = Utils.findRequiredViewAsType(source, R.id.btnqq, "field 'btnQQ'", QMUILinearLayout.class);
    target.btnPhone = Utils.findRequiredViewAsType(source, R.id.btnphone, "field 'btnPhone'", QMUILinearLayout.class);
    target.txtWeixin = Utils.findRequiredViewAsType(source, R.id.txtweixin, "field 'txtWeixin'", TextView.class);
    target.txtQQ = Utils.findRequiredViewAsType(source, R.id.txtqq, "field 'txtQQ'", TextView.class);
    target.txtPhone = Utils.findRequiredViewAsType(source, R.id.txtphone, "field 'txtPhone'", TextView.class);
    target.txtInfo = Utils.findRequiredViewAsType(source, R.id.txt_info, "field 'txtInfo'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.userinfo = Utils.findRequiredViewAsType(source, R.id.userinfo, "field 'userinfo'", TextView.class);
    target.imageVip = Utils.findRequiredViewAsType(source, R.id.imageVip, "field 'imageVip'", ImageView.class);

    // The setting_ rows and linear_set are all bound as LinearLayout, so the layout must declare
    // them as LinearLayout or a subclass of it.
    target.setting_vip = Utils.findRequiredViewAsType(source, R.id.setting_vip, "field 'setting_vip'", LinearLayout.class);
    target.setting_web = Utils.findRequiredViewAsType(source, R.id.setting_web, "field 'setting_web'", LinearLayout.class);
    target.setting_rate = Utils.findRequiredViewAsType(source, R.id.setting_rate, "field 'setting_rate'", LinearLayout.class);
    target.setting_share = Utils.findRequiredViewAsType(source, R.id.setting_share, "field 'setting_share'", LinearLayout.class);
    target.setting_sync = Utils.findRequiredViewAsType(source, R.id.setting_sync, "field 'setting_sync'", LinearLayout.class);
    target.setting_myshare = Utils.findRequiredViewAsType(source, R.id.setting_myshare, "field 'setting_myshare'", LinearLayout.class);
    target.setting_account = Utils.findRequiredViewAsType(source, R.id.setting_account, "field 'setting_account'", LinearLayout.class);
    target.setting_delete = Utils.findRequiredViewAsType(source, R.id.setting_delete, "field 'setting_delete'", LinearLayout.class);
    target.setting_contect = Utils.findRequiredViewAsType(source, R.id.setting_contect, "field 'setting_contect'", LinearLayout.class);
    target.setting_privacy = Utils.findRequiredViewAsType(source, R.id.setting_privacy, "field 'setting_privacy'", LinearLayout.class);
    target.setting_terms = Utils.findRequiredViewAsType(source, R.id.setting_terms, "field 'setting_terms'", LinearLayout.class);
    target.linear_set = Utils.findRequiredViewAsType(source, R.id.linear_set, "field 'linear_set'", LinearLayout.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UserController target = this.target;
    // A second unbind throws instead of quietly doing nothing, so a double teardown shows up at
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first, so after unbind it no longer keeps the controller
    // reachable.
    this.target = null;

    // Nulling each field lets the views be collected once the layout is gone; code that reads
    // these fields after unbind sees null.
    target.scrollView = null;
    target.photoImg = null;
    target.progressBar = null;
    target.btnLogout = null;
    target.btnEdit = null;
    target.btnWeixin = null;
    target.btnQQ = null;
    target.btnPhone = null;
    target.txtWeixin = null;
    target.txtQQ = null;
    target.txtPhone = null;
    target.txtInfo = null;
    target.username = null;
    target.userinfo = null;
    target.imageVip = null;

    target.setting_vip = null;
    target.setting_web = null;
    target.setting_rate = null;
    target.setting_share = null;
    target.setting_sync = null;
    target.setting_myshare = null;
    target.setting_account = null;
    target.setting_delete = null;
    target.setting_contect = null;
    target.setting_privacy = null;
    target.setting_terms = null;
    target.linear_set = null;
    target.mainLayout = null;
  }
}
