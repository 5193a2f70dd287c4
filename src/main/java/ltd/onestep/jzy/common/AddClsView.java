/*
 * An overlay panel for adding or editing a classify, attached to the activity's decor view.
 * Show(null) opens add mode with an empty name, and Show(classify) opens edit mode with the name
 * prefilled and the radio button matching its stored color checked. The add button checks that the
 * name is not empty and maps the checked radio button to a color hex and a cover drawable. It then
 * calls the listener with isInsert true only in add mode, and hides the panel only when the
 * listener returns true. Hide slides the panel out and detaches it afterwards.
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

public class AddClsView extends LinearLayout {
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

    // classify being edited; null when adding a new one
    Classify editClassify;

    private AddClassifyListener listener;

    /**
     * The boolean returned by the callback decides whether the panel closes; false keeps it open
     * with the entered values intact.
     */
    public interface AddClassifyListener {
        boolean OnAddClassify(String clsName, String color, Integer imageResId, boolean isInsert);
    }

    public AddClsView(Context context, AddClassifyListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.add_cls_layout, this);
        ButterKnife.bind(this);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hide();
            }
        });
        this.listener = listener;
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name shows a message and keeps the panel open. A name made only of
                // spaces is not empty, so it passes this check.
                if (TextUtils.isEmpty(clsEdit.getText().toString())) {
                    DataBroadcast.showMessage(getContext(), getResources().getString(R.string.clsnamerequired));
                    return;
                }
                // These defaults are the same pair as cls_color_2. When no radio button is
                // checked, getCheckedRadioButtonId returns -1, no case matches, and this pair is
                // used.
                String colorHex = "#FF665C";
                Integer imageResId = R.drawable.cover_image_2;
                switch (color_check.getCheckedRadioButtonId()) {
                    case R.id.cls_color_1:
                        imageResId = R.drawable.cover_image_1;
                        colorHex = "#87E265";
                        break;
                    case R.id.cls_color_2:
                        imageResId = R.drawable.cover_image_2;
                        colorHex = "#FF665C";
                        break;
                    case R.id.cls_color_3:
                        imageResId = R.drawable.cover_image_3;
                        colorHex = "#D78FE6";
                        break;
                    case R.id.cls_color_4:
                        imageResId = R.drawable.cover_image_4;
                        colorHex = "#FFA94A";
                        break;
                    case R.id.cls_color_5:
                        imageResId = R.drawable.cover_image_5;
                        colorHex = "#57BDF7";
                        break;
                    case R.id.cls_color_6:
                        imageResId = R.drawable.cover_image_6;
                        colorHex = "#A4A3A8";
                        break;
                }
                // editClassify is read at click time, so the mode is whichever Show call came
                // last.
                if (listener.OnAddClassify(clsEdit.getText().toString(), colorHex, imageResId, editClassify == null)) {
                    Hide();
                }
            }
        });
        // The panel sits in the decor view, which extends behind the status bar, so the top margin
        // is the status bar height plus 16 dp. For example, a 24 dp bar gives a margin worth 40 dp
        // in pixels.
        LinearLayout.LayoutParams toplayoutlp = (LayoutParams) toplayout.getLayoutParams();
        toplayoutlp.setMargins(QMUIDisplayHelper.dp2px(getContext(), 16), QMUIStatusBarHelper.getStatusbarHeight(getContext()) + QMUIDisplayHelper.dp2px(getContext(), 16), QMUIDisplayHelper.dp2px(getContext(), 16), 0);

        showLayout.setRadius(QMUIDisplayHelper.dpToPx(8), 1);
    }

    /**
     * Needs an Activity context. The classify is stored first so that a later click sees the right
     * mode. The view is removed from any earlier parent before it is added to the decor view,
     * because adding a view that already has a parent throws.
     */
    public void Show(Classify todoClassify){
        setId(R.id.pop_view);
        editClassify = todoClassify;
        ViewGroup rootView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        if(getParent()!=null){
            ((ViewGroup)getParent()).removeView(this);
        }
        rootView.addView(this,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.bringChildToFront(this);
        QMUIViewHelper.slideIn(showLayout, 500,new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The keyboard is requested only after the slide-in ends, once the name field is
                // on screen.
                QMUIKeyboardHelper.showKeyboard(clsEdit, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.TOP_TO_BOTTOM);
        if (todoClassify == null) {
            // Add mode clears the name but leaves the radio button that was checked the last time
            // the panel was used.
            clsEdit.setText("");
            clsEdit.setHint(R.string.addclassify);
            addBtn.setText(R.string.addclassify);
        } else {
            clsEdit.setHint(R.string.editclassify);
            addBtn.setText(R.string.editclassify);
            clsEdit.setText(todoClassify.getClsname());
            // Places the cursor at the end of the prefilled name. In edit mode getClsname and
            // getBgColor must not be null, because length and equals are called on them.
            clsEdit.setSelection(todoClassify.getClsname().length());
            String color = todoClassify.getBgColor();
            // This reverses the click mapping. A stored color outside the six checks cls_color_2,
            // which is the same as the click default.
            if (color.equals("#87E265")) {
                color_check.check(R.id.cls_color_1);
            } else if (color.equals("#FF665C")) {
                color_check.check(R.id.cls_color_2);
            } else if (color.equals("#D78FE6")) {
                color_check.check(R.id.cls_color_3);
            } else if (color.equals("#FFA94A")) {
                color_check.check(R.id.cls_color_4);
            } else if (color.equals("#57BDF7")) {
                color_check.check(R.id.cls_color_5);
            } else if (color.equals("#A4A3A8")) {
                color_check.check(R.id.cls_color_6);
            } else {
                color_check.check(R.id.cls_color_2);
            }
        }
        clsEdit.requestFocus();
    }

    public void Hide(){
        QMUIViewHelper.slideOut(showLayout, 500,new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is detached only after the slide-out ends, so the animation stays
                // visible.
                ViewGroup rootView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
                rootView.removeView(AddClsView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.BOTTOM_TO_TOP);
    }
}
