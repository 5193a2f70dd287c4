/*
 * A full-screen overlay for the user's first task: it inflates its layout, binds the child views,
 * and wires the close and begin buttons. Show attaches the view to the activity's decor view,
 * fills the remaining-amount and end-date texts from UserState's first task, and slides the panel
 * in from the top. Hide slides the panel out and detaches the view when the animation ends.
 * Tapping outside the panel, which is the panel's parent, or tapping the close button calls Hide.
 * The begin button copies the first task's code to the clipboard and opens the invitation share
 * action.
 */
package ltd.onestep.jzy.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIViewHelper;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.userprofile.UserState;

public class ActivityView extends LinearLayout {
    @BindView(R.id.input_panel)
    QMUILinearLayout showLayout;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.btnBegin)
    Button btnBegin;
    @BindView(R.id.btnClose)
    ImageView btnClose;
    @BindView(R.id.txtInfo)
    TextView txtInfo;
    @BindView(R.id.txtInfo2)
    TextView txtInfo2;
    @BindView(R.id.txtDate)
    TextView txtDate;
    public ActivityView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.activity_view_layout, this);
        // The layout is inflated with this view as its root, so its children become children of
        // this view and bind can find their ids. Binding has to happen before the listeners are
        // set, because the view fields stay null until then.
        ButterKnife.bind(this);
        ((View)showLayout.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hide();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hide();
            }
        });
        btnBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserState userState = UserState.getInstance(getContext());
                // Nothing happens when the user has no tasks or the first task's code is empty.
                // Otherwise the code is copied to the clipboard as plain text with no label, and
                // then the share action opens with the same code.
                if (userState.getArrTask().size() <= 0) {
                    return;
                }
                String code = userState.getArrTask().get(0).strCode;
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, code);
                cmb.setPrimaryClip(clip);

                ShareHelper.getInstance(getContext()).showInvitationAction(code);
            }
        });
    }

    /**
     * Builds the txtInfo2 text from the first task as intTotalLimit minus intLimit. For example,
     * 10 and 3 give "7", and all of its digits take the activity_limit color. There must be at
     * least one task, because get(0) is read without a check.
     */
    private SpannableString generateSp() {
        UserState userState = UserState.getInstance(getContext());
        int intLimit = userState.getArrTask().get(0).intTotalLimit - userState.getArrTask().get(0).intLimit;
        Log.w("ddddd", userState.getArrTask().get(0).intTotalLimit + "---" + userState.getArrTask().get(0).intLimit);
        String str = intLimit + "";
        int intTip = str.length();
        String highlightText = str;
        SpannableString sp = new SpannableString(highlightText);

        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.activity_limit)), 0, intTip,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.activity_total)), intTip,
                highlightText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Needs an Activity context and a non-empty task list, because both texts read get(0). The
     * view is first removed from any earlier parent, since adding a view that already has a parent
     * throws. It then covers the whole decor view and is raised above its siblings before the
     * panel slides in over 500 ms.
     */
    public void Show(){
        setId(R.id.pop_view);
        ViewGroup rootView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        if(getParent()!=null){
            ((ViewGroup)getParent()).removeView(this);
        }
        rootView.addView(this,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.bringChildToFront(this);
        txtInfo2.setText(generateSp());
        // The end date is shown after a fixed Chinese prefix, formatted by ToolUtils from the
        // first task's dateTime.
        txtDate.setText("活动截止至 " + ToolUtils.getDateFormatString(UserState.getInstance(getContext()).getArrTask().get(0).dateTime));
        QMUIViewHelper.slideIn(showLayout, 500,new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.TOP_TO_BOTTOM);
    }

    public void Hide(){
        QMUIViewHelper.slideOut(showLayout, 500,new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is removed only after the slide-out finishes, so the animation stays
                // visible. Removing it earlier would make the panel vanish at once.
                ViewGroup rootView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
                rootView.removeView(ActivityView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.BOTTOM_TO_TOP);
    }
}
