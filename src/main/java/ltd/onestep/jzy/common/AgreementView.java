/*
 * A full-screen agreement prompt: it is inflated and bound, then Show places it over the hosting
 * Activity's decor view and Hide removes it after a slide animation. The body text becomes a
 * SpannableString whose markers turn into tappable spans that open a web page or a mail composer.
 * Accepting stores the choice in the saved user info and hides the prompt. Declining first swaps
 * to a second, shorter message, and a second decline ends the process. The isfirst flag is shared
 * between the decline handler and Show's animation callback, which resets the prompt to its first
 * stage.
 */
package ltd.onestep.jzy.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Userinfo;

public class AgreementView extends LinearLayout {
    /**
     * Panel that slides in and out, and whose layout params are resized between the two stages.
     */
    @BindView(R.id.input_panel)
    QMUILinearLayout showLayout;
    @BindView(R.id.txtInfo)
    QMUISpanTouchFixTextView txtInfo;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.btnNO)
    QMUIRoundButton btnNO;
    @BindView(R.id.btnYES)
    QMUIRoundButton btnYES;
    /**
     * Normal and pressed text colors given to every tappable span; they are read in the
     * constructor before any text is built, because generateSp needs them.
     */
    int highlightTextNormalColor;
    int highlightTextPressedColor;
    /**
     * True while the first-stage message is shown; the first decline sets it false so the next
     * decline exits, and the end of the Show animation sets it true again.
     */
    boolean isfirst = true;

    public AgreementView(Context context) {
        super(context);
        // Inflating into this view must come before binding, because the bind looks up the panel,
        // texts and buttons among the inflated children.
        LayoutInflater.from(context).inflate(R.layout.agreement_layout, this);
        ButterKnife.bind(this);
        highlightTextNormalColor = ContextCompat.getColor(getContext(), R.color.agreement_text_high);
        highlightTextPressedColor = ContextCompat.getColor(getContext(), R.color.clscolor5);
        // Lets the clickable spans in txtInfo respond to taps.
        txtInfo.setMovementMethodDefault();
        txtInfo.setNeedForceEventToParent(true);
        txtInfo.setText(generateSp(getResources().getString(R.string.agree_info)));
        txtInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.agreement_text));

        btnYES.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored user info, sets the agreement flag and writes it back before
                // hiding, so the acceptance is persisted.
                Userinfo u = RecordFileManager.getInstance().getUserinfo();
                u.setShowagree(true);
                RecordFileManager.getInstance().writeUserinfo(u);
                AgreementView.this.Hide();
            }
        });
        btnNO.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isfirst) {
                    isfirst = false;
                    txtTitle.setText(getResources().getString(R.string.agreetitle2));
                    txtInfo.setText(generateSp(getResources().getString(R.string.agree_info2)));
                    btnNO.setText(getResources().getString(R.string.agree_exit));
                    // Second stage: the panel is full width minus 20dp on each side, 250dp tall
                    // and centered, which is shorter than the 400dp used by the first stage.
                    FrameLayout.LayoutParams frm = new FrameLayout.LayoutParams(-1, QMUIDisplayHelper.dpToPx(250), Gravity.CENTER);
                    frm.leftMargin = QMUIDisplayHelper.dpToPx(20);
                    frm.rightMargin = QMUIDisplayHelper.dpToPx(20);
                    showLayout.setLayoutParams(frm);
                } else {
                    // A second decline terminates the process with status 0.
                    System.exit(0);
                }
            }
        });
    }

    /**
     * Wraps content in a SpannableString and runs three separate scans, each finding every
     * occurrence of one marker and putting a span over exactly that marker; content with no
     * markers is returned without spans.
     */
    private SpannableString generateSp(String content) {
        SpannableString sp = new SpannableString(content);
        int start = 0;
        while (true) {
            // The search resumes after the previous match, and start moves by the marker's length
            // of 6 characters; with the marker at 10 and 30, spans cover 10–16 and 30–36, then
            // indexOf returns -1 and the loop ends.
            int index = content.indexOf("《使用条款》", start);
            if (index > -1) {
                start = index + 6;
                // The text color switches between normal and pressed, and both background colors
                // are white.
                ClickableSpan click = new QMUITouchableSpan(highlightTextNormalColor,
                        highlightTextPressedColor,
                        ContextCompat.getColor(getContext(), R.color.white),
                        ContextCompat.getColor(getContext(), R.color.white)) {
                    @Override
                    public void onSpanClick(View widget) {
                        showWeb("https://www.app.example/Home/Terms");
                    }
                };
                // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start edge joins the span,
                // and text inserted at the end does not.
                sp.setSpan(click, index, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }

        // start is reset so the next marker is searched from the beginning of the content.
        start = 0;
        while (true) {
            int index = content.indexOf("《隐私政策》", start);
            if (index > -1) {
                start = index + 6;
                ClickableSpan click = new QMUITouchableSpan(highlightTextNormalColor,
                        highlightTextPressedColor,
                        ContextCompat.getColor(getContext(), R.color.white),
                        ContextCompat.getColor(getContext(), R.color.white)) {
                    @Override
                    public void onSpanClick(View widget) {
                        showWeb("https://www.app.example/Home/Privacy");
                    }
                };
                sp.setSpan(click, index, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }

        start = 0;
        while (true) {
            int index = content.indexOf("contact@app.example", start);
            if (index > -1) {
                // 19 is the length of the address marker, so the span ends right after it.
                start = index + 19;
                ClickableSpan click = new QMUITouchableSpan(highlightTextNormalColor,
                        highlightTextPressedColor,
                        ContextCompat.getColor(getContext(), R.color.white),
                        ContextCompat.getColor(getContext(), R.color.white)) {
                    @Override
                    public void onSpanClick(View widget) {
                        // ACTION_SENDTO with a mailto URI targets mail apps; the subject and body
                        // extras are empty strings.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:contact@app.example"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No mail app is installed; nothing to open.
                        }
                    }
                };
                sp.setSpan(click, index, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }
        return sp;
    }

    /**
     * Opens the given URI with ACTION_VIEW through the view's context.
     */
    private void showWeb(String u) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(u));
        intent.setAction(Intent.ACTION_VIEW);
        getContext().startActivity(intent); //启动浏览器
    }

    /**
     * Adds this view over the Activity's decor view and slides the panel in from the top;
     * getContext() must be an Activity, or the cast fails.
     */
    public void Show() {
        this.setId(R.id.pop_view);
        ViewGroup container = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        // Detaching from any current parent first matters because addView throws for a view that
        // already has a parent.
        if (this.getParent() != null)
            ((ViewGroup) this.getParent()).removeView(this);
        // -1 is MATCH_PARENT for both width and height, so the view covers the window.
        container.addView(this, -1, -1);
        container.bringChildToFront(this);
        QMUIViewHelper.slideIn(showLayout, 500, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first stage is restored only when the slide-in ends, so the text and the
                // 400dp height come back even if an earlier decline switched to the second stage.
                isfirst = true;
                txtTitle.setText(getResources().getString(R.string.agreetitle));
                txtInfo.setText(generateSp(getResources().getString(R.string.agree_info)));
                btnNO.setText(getResources().getString(R.string.agree_no));
                FrameLayout.LayoutParams frm = new FrameLayout.LayoutParams(-1, QMUIDisplayHelper.dpToPx(400), Gravity.CENTER);
                frm.leftMargin = QMUIDisplayHelper.dpToPx(20);
                frm.rightMargin = QMUIDisplayHelper.dpToPx(20);
                showLayout.setLayoutParams(frm);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, true, QMUIDirection.TOP_TO_BOTTOM);
    }

    /**
     * Slides the panel out upward and removes this view from the decor view only when the
     * animation ends, so the animation finishes before the view is detached.
     */
    public void Hide() {
        QMUIViewHelper.slideOut(showLayout, 500, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Uses the same Activity cast as Show, so the container is the one Show added this
                // view to.
                ViewGroup container = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
                container.removeView(AgreementView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, true, QMUIDirection.BOTTOM_TO_TOP);

    }

}
