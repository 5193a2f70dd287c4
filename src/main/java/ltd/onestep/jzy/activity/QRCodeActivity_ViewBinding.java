/*
 * Binds the five views that QRCodeActivity annotates with @BindView by ID and clears them on
 * unbind. Each lookup fails if the view is missing or of another type, so the searched layout must
 * contain all five IDs.
 */
package ltd.onestep.jzy.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;

public class QRCodeActivity_ViewBinding implements Unbinder {
  private QRCodeActivity target;

  public QRCodeActivity_ViewBinding(QRCodeActivity target) {
    // Searches the window's decor view, so it finds the views only once they are part of the
    // window's content.
    this(target, target.getWindow().getDecorView());
  }

  public QRCodeActivity_ViewBinding(QRCodeActivity target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.titleTxt = Utils.findRequiredViewAsType(source, R.id.author_txt, "field 'titleTxt'", TextView.class);
    target.photoBtn = Utils.findRequiredViewAsType(source, R.id.photo_img, "field 'photoBtn'", ImageView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.bg_img, "field 'imgBack'", ImageView.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.share_btn, "field 'btnSave'", QMUIRoundButton.class);
  }

  @Override
  public void unbind() {
    QRCodeActivity target = this.target;
    // unbind may run once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.titleTxt = null;
    target.photoBtn = null;
    target.imgBack = null;
    target.btnSave = null;
  }
}
