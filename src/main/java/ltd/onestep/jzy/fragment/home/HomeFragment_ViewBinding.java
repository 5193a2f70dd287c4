/*
 * Wires HomeFragment's pager and tab segment to the views found in source, and detaches them again
 * on unbind.
 */
package ltd.onestep.jzy.fragment.home;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITabSegment;

import ltd.onestep.jzy.R;

/**
 * Binds HomeFragment's pager and tab segment by id. A missing or mistyped view throws.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // The fields are assigned directly, so in HomeFragment they must not be private; the quoted
    // string names the field in the exception message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabSegment'", QMUITabSegment.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind call throw.
    this.target = null;

    target.mViewPager = null;
    target.mTabSegment = null;
  }
}
