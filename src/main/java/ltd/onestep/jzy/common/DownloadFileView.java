/*
 * Full-screen overlay panel for adding or editing a classify. It gets a name and one of six
 * colours, each colour paired with a cover drawable. The constructor inflates the layout, binds
 * views and wires the close and confirm buttons. Show attaches the view to the activity's decor
 * view, slides the panel in and fills the fields from the given Classify, or blanks them when it
 * is null. The confirm button hands name, colour, cover and an add-or-edit flag to the
 * AddClassifyListener. Hide slides the panel out and detaches the view once the animation ends.
 * The context must be an Activity, because Show and Hide cast it to reach the window.
 */
package ltd.onestep.jzy.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.database.models.Classify;

public class DownloadFileView extends LinearLayout {

    @BindView(R.id.input_panel)
    QMUILinearLayout showLayout;
    @BindView(R.id.top_layout)
    LinearLayout toplayout;
    @BindView(R.id.close_btn)
    ImageButton closeBtn;
    @BindView(R.id.add_btn)
    QMUIRoundButton addBtn;
    @BindView(R.id.edit_cls_name)
    EditText clsEdit;
    @BindView(R.id.color_check)
    RadioGroup color_check;

    private AddClassifyListener listener;
    /**
     * Set on every Show call. Null means add mode and non-null means edit mode; the confirm
     * handler passes editClassify==null as the isadd argument.
     */
    Classify editClassify;

    public interface AddClassifyListener{
        /**
         * Returning true closes the panel. Returning false leaves it open with the entered values
         * intact.
         */
        boolean OnAddClassify(String clsName,String bgcolor,Integer cover,boolean isadd);
    }
    public DownloadFileView(Context context,AddClassifyListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.add_cls_layout,this);
        // Must come after inflate, because binding looks up the views inside the layout just
        // added. Until then every @BindView field is null.
        ButterKnife.bind(this);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Hide();
            }
        });
        this.listener = listener;
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name only shows the clsnamerequired message and never reaches the
                // listener.
                if(TextUtils.isEmpty(clsEdit.getText().toString())) {
                    DataBroadcast.showMessageWithResource(getContext(), R.string.clsnamerequired);
                    return;
                }
                // These defaults equal the cls_color_2 case. When no radio button is checked,
                // getCheckedRadioButtonId returns -1, no case matches, and colour 2 is used.
                Integer cover = R.drawable.cover_image_2;
                String bgcolor = "#FF665C";
                switch (color_check.getCheckedRadioButtonId())
                {
                    case R.id.cls_color_1:
                        cover = R.drawable.cover_image_1;
                        bgcolor = "#87E265";
                        break;
                    case R.id.cls_color_2:
                        cover = R.drawable.cover_image_2;
                        bgcolor = "#FF665C";
                        break;
                    case R.id.cls_color_3:
                        cover = R.drawable.cover_image_3;
                        bgcolor = "#D78FE6";
                        break;
                    case R.id.cls_color_4:
                        cover = R.drawable.cover_image_4;
                        bgcolor = "#FFA94A";
                        break;
                    case R.id.cls_color_5:
                        cover = R.drawable.cover_image_5;
                        bgcolor = "#57BDF7";
                        break;
                    case R.id.cls_color_6:
                        cover = R.drawable.cover_image_6;
                        bgcolor = "#A4A3A8";
                        break;
                }
                // Example: with cls_color_4 checked in add mode, the listener gets (name,
                // "#FFA94A", cover_image_4, true), and the panel hides only if it returns true.
                if(listener.OnAddClassify(clsEdit.getText().toString(),bgcolor,cover,editClassify==null))
                    Hide();
            }
        });
        ( (LinearLayout.LayoutParams)toplayout.getLayoutParams()).setMargins(QMUIDisplayHelper.dp2px(getContext(),16),QMUIStatusBarHelper.getStatusbarHeight(getContext())+QMUIDisplayHelper.dp2px(getContext(),16)
                ,QMUIDisplayHelper.dp2px(getContext(),16),0);
        // Rounds the panel corners to 8dp. The margins set just above keep the top layout 16dp
        // from the sides and 16dp below the status bar.
        showLayout.setRadius(QMUIDisplayHelper.dpToPx(8),1);
    }
    public void Show(final Classify cls)
    {
        // Gives the overlay the pop_view id, the same id EditRootClsView assigns to itself.
        this.setId(R.id.pop_view);
        this.editClassify = cls;
        ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        // Detaching from any earlier parent first lets Show be called on a view that is still
        // attached, because addView throws if the child already has a parent.
        if(getParent()!=null)
            ((ViewGroup)getParent()).removeView(DownloadFileView.this);
        // -1 for both width and height is MATCH_PARENT, so the overlay covers the whole decor view
        // and sits above the activity content.
        decorView.addView(DownloadFileView.this, -1,-1);
        decorView.bringChildToFront(DownloadFileView.this);
        QMUIViewHelper.slideIn(showLayout, 500, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The keyboard is opened only after the 500ms slide-in ends, so it does not appear
                // over a panel that is still moving.
                QMUIKeyboardHelper.showKeyboard(clsEdit,true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.TOP_TO_BOTTOM);
        // Null means add mode: the name is cleared, colour 2 is checked, and the hint and button
        // switch to the add text.
        if(cls==null)
        {
            clsEdit.setText("");
            color_check.check(R.id.cls_color_2);//default is color2
            clsEdit.setHint(R.string.addclassify);
            addBtn.setText(R.string.addclassify);
        }
        else{
            clsEdit.setHint(R.string.editclassify);
            addBtn.setText(R.string.editclassify);
            clsEdit.setText(cls.getClsname());
            // Reverses the confirm-button mapping, so a stored hex string selects its radio
            // button. Any other value, for example "#000000", falls back to colour 2.
            String color = cls.getBgColor();
            if(color.equals("#87E265"))
            {
                color_check.check(R.id.cls_color_1);
            }
            else if(color.equals("#FF665C"))
            {
                color_check.check(R.id.cls_color_2);
            }
            else if(color.equals("#D78FE6"))
            {
                color_check.check(R.id.cls_color_3);
            }
            else if(color.equals("#FFA94A"))
            {
                color_check.check(R.id.cls_color_4);
            }
            else if(color.equals("#57BDF7"))
            {
                color_check.check(R.id.cls_color_5);
            }
            else if(color.equals("#A4A3A8"))
            {
                color_check.check(R.id.cls_color_6);
            }
            else
                color_check.check(R.id.cls_color_2);//default is color2
        }

        clsEdit.requestFocus();
    }

    public void Hide()
    {
        // The view is removed from the decor view only in onAnimationEnd, so it stays attached
        // while the 500ms slide-out plays.
        QMUIViewHelper.slideOut(showLayout, 500, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
                decorView.removeView(DownloadFileView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.BOTTOM_TO_TOP);
    }
}
