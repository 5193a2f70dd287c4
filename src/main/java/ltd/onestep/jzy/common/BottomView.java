/*
 * Bottom bar with a left and a right button, inflated from a layout, with the fields bound by
 * ButterKnife and clicks forwarded to the BottomClickListener given to the constructor. Show
 * attaches the bar to the bottom of its Activity's content FrameLayout at the tab height and
 * brings it to the front; Hide removes it again. isShowing records which of the two ran last. Both
 * need the view's context to be an Activity.
 */
package ltd.onestep.jzy.common;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import ltd.onestep.jzy.R;

public class BottomView extends RelativeLayout {

    public interface BottomClickListener{
        void OnLeftButtonClick(View v);
        void OnRightButtonClick(View v);
    }

    private BottomClickListener clickListener;
    public boolean isShowing = false;


    @BindView(R.id.left_btn)
    Button leftBtn;
    @BindView(R.id.right_btn)
    Button rightBtn;


    /**
     * The listener must be non-null, because both click handlers call it without a check. Binding
     * follows inflation so that the button fields exist.
     */
    public BottomView(Context context,BottomClickListener c,String l,String r){
        super(context);
        clickListener = c;
        LayoutInflater.from(context).inflate(R.layout.bottom_view_layout, this);
        ButterKnife.bind(this);
        leftBtn.setText(l);
        rightBtn.setText(r);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View button) {
                clickListener.OnLeftButtonClick(button);
            }
        });
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View button) {
                clickListener.OnRightButtonClick(button);
            }
        });
        setBackgroundColor(0xffffffff);
    }

    public void setLeftText(String text){
        leftBtn.setText(text);
    }

    public void setRightText(String text){
        rightBtn.setText(text);
    }


    public void Show(){
        isShowing = true;
        // The context is cast to Activity to reach the window's content view.
        ViewGroup decorView = (ViewGroup)((Activity)getContext()).getWindow().getDecorView();
        ViewGroup contentView = decorView.findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.home_tab_height),Gravity.BOTTOM);
        //如果已经添加到一个视图，需要先移除之前的父视图
        if (getParent()!=null) {
            ((ViewGroup)getParent()).removeView(BottomView.this);
        }
        contentView.addView(BottomView.this, layoutParams);
        contentView.bringChildToFront(BottomView.this);
    }

    public void Hide(){
        isShowing = false;
        ViewGroup decorView = (ViewGroup)((Activity)getContext()).getWindow().getDecorView();
        ViewGroup contentView = decorView.findViewById(android.R.id.content);
        // Does nothing beyond clearing isShowing if the bar is not attached.
        contentView.removeView(BottomView.this);
    }

}
