/*
 * Builds a full-screen overlay for phone login, where the user enters a phone number, asks the
 * server for a verification code and then submits the number and code. Show attaches the view to
 * the activity's decor view and slides the panel in, and Hide slides it out and detaches it once
 * the animation ends. A successful code request starts a countdown: waitTime holds the seconds
 * left, and reloadUI redraws the code button and reschedules itself each second until the count
 * runs out. The send button sets waitTime to 0, so any pending tick ends the countdown. Editor
 * actions on the two fields trigger the code and send buttons. The context must be an Activity,
 * because Show and Hide cast it to one.
 */
package ltd.onestep.jzy.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.HashMap;
import java.util.Map;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.networks.HttpHelper;

public class SendCodeView extends LinearLayout{
    @BindView(R.id.input_panel)
    QMUILinearLayout showLayout;
    @BindView(R.id.top_layout)
    LinearLayout toplayout;
    @BindView(R.id.close_btn)
    ImageButton closeBtn;
    @BindView(R.id.send_btn)
    QMUIRoundButton sendBtn;
    @BindView(R.id.btn_code)
    QMUIRoundButton codeBtn;
    @BindView(R.id.edit_phone)
    EditText phoneEdit;
    @BindView(R.id.edit_code)
    EditText codeEdit;
    /**
     * Seconds left before another code can be requested; while it is above zero, reloadUI keeps
     * the code button disabled.
     */
    private int waitTime;
    public SendCodeView(final Context context) {
        super(context);
        // The constructor never calls reloadUI, so this value alone does not disable the button
        // until a code request succeeds.
        waitTime = 60;
        LayoutInflater.from(context).inflate(R.layout.send_phone_layout, this);
        // Fills the @BindView fields by id lookup under this view. It must follow the inflate,
        // because the ids only exist once the layout is added, and every listener below
        // dereferences these fields.
        ButterKnife.bind(this);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling close stops a second tap from starting another slide-out while one is
                // running; Show turns it back on.
                closeBtn.setEnabled(false);
                Hide();
            }
        });
        codeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    DataBroadcast.showMessage(getContext(),getResources().getString(R.string.enterphone));
                    return;
                }
                // The number must be exactly 11 digits, so "1380013800" (10 digits) or
                // "138-0013-800" gets the phonerequest message. An empty string is caught by the
                // check above.
                if(!TextUtils.isDigitsOnly(phone) || phone.length() != 11){
                    DataBroadcast.showMessageWithResource(getContext(),R.string.phonerequest);
                    return;
                }
                // Both request callbacks send the matching hide broadcast, so the loading
                // indicator is dismissed on success and on failure alike.
                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");
                HashMap<String,String> params = new HashMap<>();
                params.put("Phone",phone);
                // The phone number and a type of "Reg" are posted as the request parameters.
                params.put("Type","Reg");
                HttpHelper.getInstance().postAsyncRequest(Constants.PHONE_GETCODE_URL, params, new HttpHelper.HttpRequestListener() {
                    @Override
                    public void onFailure(Exception e) {
                        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                        Log.e("ybyAndroid","sendPhoneCode error:",e);
                        DataBroadcast.showMessage(getContext(),e.getLocalizedMessage());
                    }

                    @Override
                    public void onSuccess(String source) {
                        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                        // The 60-second countdown starts only after the request succeeds. A
                        // failure leaves the button enabled so the user can retry. This runs on
                        // the request's thread, so the button changes on the main looper.
                        Handler handler = new Handler(getContext().getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                waitTime = 60;
                                reloadUI();
                            }
                        });
                        // After 300 ms, focus and the keyboard move to the code field.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                phoneEdit.clearFocus();
                                codeEdit.requestFocusFromTouch();
                                QMUIKeyboardHelper.showKeyboard(codeEdit,true);
                            }
                        },300);
                    }
                },null,getContext());
            }
        });
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                String code = codeEdit.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    DataBroadcast.showMessage(getContext(),getResources().getString(R.string.enterphone));
                    return;
                }

                if(TextUtils.isEmpty(code)){
                    DataBroadcast.showMessage(getContext(),getResources().getString(R.string.entercode));
                    return;
                }
                // Login is handed to RecordFileManager and its result is not checked here. The
                // panel stays shown and only the code field is cleared.
                RecordFileManager.getInstance().PhoneLogin(phone,code);
                //reset waitTime
                waitTime = 0;
                //清空验证码
                codeEdit.setText("");
            }
        });
        phoneEdit.setFocusable(true);
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_NEXT && codeBtn.isEnabled()){
                    // While the code button is enabled, pressing "next" on the phone field
                    // requests a code instead of only moving focus.
                    codeBtn.callOnClick();
                    return true;
                }
                return false;
            }
        });
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On "done", the keyboard is hidden and the send button's click runs, so the same
                // empty-field checks and login apply as for a tap.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    sendBtn.callOnClick();
                    return true;
                }
                return false;
            }
        });
        // Adds 16 dp on the left, top and right, plus the status bar height on top, so the panel
        // clears the status bar even though the view covers the whole decor view. The params are
        // changed in place before the first layout.
        LayoutParams params = (LayoutParams) toplayout.getLayoutParams();
        params.setMargins(QMUIDisplayHelper.dp2px(getContext(),16),QMUIStatusBarHelper.getStatusbarHeight(getContext())+QMUIDisplayHelper.dp2px(getContext(),16),QMUIDisplayHelper.dp2px(getContext(),16),0);
        // Gives the panel an 8 dp corner radius.
        showLayout.setRadius(QMUIDisplayHelper.dpToPx(8), 1);

    }

    /**
     * Each call with waitTime above zero shows the seconds, padded to two digits, and posts one
     * more call a second later after a decrement. For example, 60 shows "60秒" and 9 shows "09秒".
     * When 1 ticks down to 0, the button is enabled again and gets the sendcode label. The view's
     * own postDelayed runs these calls on the UI thread.
     */
    public void reloadUI(){
        if(waitTime >0){
            codeBtn.setEnabled(false);
            if(waitTime>9){
                codeBtn.setText(waitTime+"秒");
            }else{
                codeBtn.setText("0"+waitTime+"秒");
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitTime--;
                    reloadUI();
                }
            },1000);
        }else{
            codeBtn.setEnabled(true);
            codeBtn.setText(R.string.sendcode);
        }

    }

    /**
     * Removes the view from any current parent so it can be added again, then adds it to the decor
     * view with -1 (match parent) for width and height and brings it to the front. The panel
     * slides in from the top over 500 ms, and the phone keyboard opens when the animation ends.
     */
    public void Show(){
        setId(R.id.pop_view);
        ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        if(getParent()!=null){
            ((ViewGroup)getParent()).removeView(this);
        }
        closeBtn.setEnabled(true);
        decorView.addView(this,-1,-1);
        decorView.bringChildToFront(this);
        QMUIViewHelper.slideIn(showLayout, 500, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                QMUIKeyboardHelper.showKeyboard(phoneEdit,true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.TOP_TO_BOTTOM);
        phoneEdit.requestFocus();
    }

    /**
     * The view stays attached and covering the screen for the whole 500 ms slide-out, and is
     * removed from the decor view only in onAnimationEnd.
     */
    public void Hide(){
        QMUIViewHelper.slideOut(showLayout, 500, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
                decorView.removeView(SendCodeView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.BOTTOM_TO_TOP);
    }
}
