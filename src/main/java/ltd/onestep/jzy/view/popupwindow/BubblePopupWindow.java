/*
 * Shows a caller's view inside a speech-bubble layout as a popup beside an anchor view, with the
 * bubble's leg pointing back at the anchor. The constructor fixes the popup behaviour.
 * setBubbleView must run before any show or measure call, because both read the content view it
 * installs. show maps the requested side to the opposite leg orientation, then places the popup.
 * Calling show while the popup is visible dismisses it instead, so one call toggles it.
 */
package ltd.onestep.jzy.view.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.view.popupwindow.BubbleRelativeLayout.BubbleLegOrientation;

public class BubblePopupWindow extends PopupWindow {
	private Context context = null;
	private BubbleRelativeLayout bubbleView = null;
	
	public BubblePopupWindow(Context context) {
		super();
		this.context = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    setFocusable(true); // 让PopupWindow全区域获取焦点
	    setOutsideTouchable(false);		//设置PopupWindow外部区域不可触摸
	    setClippingEnabled(false);		//设置PopupWindow超过边界还能在父布局中全部显示出来
	    setBackgroundDrawable(new ColorDrawable( 0x00000000));
	}
	
	public void setBubbleView(View view) {
		// The inflated layout only supplies the brlBackground bubble, which becomes the content
		// view with the caller's view added inside it.
		View content = View.inflate(context, R.layout.view_popup_window, null);
		bubbleView = (BubbleRelativeLayout)content.findViewById(R.id.brlBackground);
		bubbleView.setBackgroundColor(0);
		bubbleView.addView(view);
		setContentView(bubbleView);
	}
	
	public void setParam(int width,int height) {
		setWidth(width);
		setHeight(height);
	}
		
	public void show(View centerView){
		// The default places the bubble above the anchor, with the leg offset set to half the
		// measured content width.
		show(centerView, Gravity.TOP,getMeasuredWidth()/2);
	}
	
	public void show(View centerView,int gravity){
		show(centerView, gravity,getMeasuredWidth()/2);
	}
	
	public void show(View centerView,int gravity,float bubbleOffsetPx){
		if (!this.isShowing()) {			
			// A gravity other than the four sides keeps LEFT here, and the second switch then
			// calls no show method, so nothing appears.
			BubbleLegOrientation state = BubbleLegOrientation.LEFT;
			switch(gravity) {
				case Gravity.TOP:{
					state = BubbleLegOrientation.BOTTOM;
					break;
				}
				case Gravity.BOTTOM:{
					state = BubbleLegOrientation.TOP;
					break;
				}
				case Gravity.LEFT:{
					state = BubbleLegOrientation.RIGHT;
					break;
				}
				case Gravity.RIGHT:{
					state = BubbleLegOrientation.LEFT;
					break;
				}
			}
			bubbleView.setBubbleParams(state, bubbleOffsetPx);
			int[] location = new int[2];
			centerView.getLocationOnScreen(location);
			Log.i("ybyAndroid", "location:"+location[0]+","+location[1]+","+this.getMeasureHeight());
			switch(gravity){
			case Gravity.LEFT:
				// Example: an anchor at x=300 with a 200px-wide bubble puts the popup at x=100,
				// ending where the anchor starts, and half the anchor's height higher.
				showAtLocation(centerView, Gravity.NO_GRAVITY, location[0] - getMeasuredWidth(), location[1] - centerView.getHeight()/2);
				break;
			case Gravity.TOP:
				// The popup's bottom edge meets the anchor's top edge, and their left edges line
				// up.
				showAtLocation(centerView, Gravity.NO_GRAVITY, location[0], location[1]-this.getMeasureHeight());
				break;
			case Gravity.RIGHT:
				showAtLocation(centerView, Gravity.NO_GRAVITY, location[0] + centerView.getWidth(), location[1] - centerView.getHeight()/2);
				break;
			case Gravity.BOTTOM:{
				// A width set through setParam wins; WRAP_CONTENT is negative, so that case falls
				// back to the measured width.
				int bubbleWidth = this.getWidth() > 0 ? this.getWidth() : getMeasuredWidth();
				// Example: on a 1080px screen, an anchor at x=900 and a 300px bubble give 1200 >
				// 1075, so the x offset is -120 and the right edge lands on the screen edge.
				if(location[0] + bubbleWidth > QMUIDisplayHelper.getScreenWidth(this.context) - 5) {
					showAsDropDown(centerView, -((location[0] + bubbleWidth - QMUIDisplayHelper.getScreenWidth(this.context))),0, 0);
				}
				else {
					showAsDropDown(centerView);
				}
				break;
			}
			}
		}else{
			dismiss();
		}
	}
		
	public int getMeasureHeight(){
		// measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size
		// regardless of the popup width.
		this.getContentView().measure(0, 0);
		return this.getContentView().getMeasuredHeight();
	}
		
	public int getMeasuredWidth(){
		this.getContentView().measure(0, 0);
		return this.getContentView().getMeasuredWidth();
	}
}
