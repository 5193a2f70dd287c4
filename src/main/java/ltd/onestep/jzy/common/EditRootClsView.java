/*
 * Overlay panel for editing a RootClassify's name and cover image. Show attaches it to the
 * activity's decor view and Hide removes it, each after a 300ms slide. The constructor picks the
 * image to show: the RecordFileManager's current cover, replaced by the classify's own cover file
 * when a listener is set and that file exists, otherwise the launcher icon. Tapping the photo asks
 * the host MainActivity or PlayActivity for a picture chooser, which reports back through
 * OnSelectedImg. A name change reaches the listener from the finish button or the keyboard's done
 * action only when both names are non-empty and differ.
 */
package ltd.onestep.jzy.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.io.File;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.activity.PlayActivity;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.RootClassify;

public class EditRootClsView extends LinearLayout implements MainActivity.OnImageSelectedListener {

    @BindView(R.id.photo_img)
    QMUIRadiusImageView photoImg;
    @BindView(R.id.name_edit)
    EditText nameEdit;
    @BindView(R.id.input_panel)
    QMUILinearLayout showLayout;
    @BindView(R.id.finish_btn)
    Button finishBtn;
    @BindView(R.id.close_btn)
    Button closeBtn;
    private RootClassify currentClassify;
    private OnEditRootListener listener;
    private RecordFileManager fileManager;

    /**
     * Skipping both Glide caches makes each load read the file as it is on disk at that moment,
     * even when the same path is loaded again.
     */
    private RequestOptions noCacheOptions  = RequestOptions.centerCropTransform()
            .diskCacheStrategy(DiskCacheStrategy.NONE)  //不缓存到SD卡
            .skipMemoryCache(true);//禁用内存缓存

    public EditRootClsView(Context context,OnEditRootListener listener,RootClassify cls) {
        super(context);
        this.listener = listener;
        this.currentClassify = cls;
        LayoutInflater.from(context).inflate(R.layout.root_edit_layout,this);
        ButterKnife.bind(this);
        finishBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: old "A" and new "B" calls OnUsernameChanged("B"), while new "" or "A"
                // calls nothing. Hide runs in every case.
                String oldname = currentClassify.getClsname();
                String newname = nameEdit.getText().toString();
                if(listener!=null&&!TextUtils.isEmpty(newname)&&!TextUtils.isEmpty(oldname)&&!oldname.equals(newname)) {
                    listener.OnUsernameChanged(newname);
                }
                Hide();
            }
        });
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Hide();
            }
        });
        fileManager = RecordFileManager.getInstance();
        // Starts from the manager's current cover. The classify's own file replaces it only when a
        // listener exists and the file is on disk.
        File coverFile = fileManager.getCurrentCover();
        if(listener!=null)
        {
            File imgFile = new File(currentClassify.getCoverfile());
            if (imgFile.exists()) {
                coverFile = imgFile;
            }
        }
        if (coverFile != null && coverFile.exists()) {
            Glide.with(getContext()).load(coverFile).apply(noCacheOptions).into(photoImg);
        } else
            Glide.with(getContext()).load(R.mipmap.ic_launcher_round).apply(noCacheOptions).into(photoImg);
        photoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only these two activity types can open the chooser. In any other context a tap
                // on the photo does nothing.
                if(getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).showChoosePicDialog(EditRootClsView.this);
                else if(getContext() instanceof PlayActivity)
                    ((PlayActivity) getContext()).showChoosePicDialog(EditRootClsView.this);

            }
        });
        if(currentClassify!=null)
            nameEdit.setText(currentClassify.getClsname());
        nameEdit.setFocusable(true);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the done action is handled. An empty name shows the rootrequire message,
                // and returning true consumes the action so the default handling is skipped.
                if(i== EditorInfo.IME_ACTION_DONE)
                {
                    if(TextUtils.isEmpty(textView.getText().toString()))
                    {
                        DataBroadcast.showMessage(getContext(),getResources().getString(R.string.rootrequire));
                        return true;
                    }
                    String oldname = currentClassify.getClsname();
                    String newname = textView.getText().toString();
                    if(!TextUtils.isEmpty(newname)&&!TextUtils.isEmpty(oldname)&&!oldname.equals(newname)) {
                        listener.OnUsernameChanged(newname);
                    }
                }
                // Returning false lets the editor's default handling for the action run as well,
                // after any rename callback.
                return false;
            }
        });
    }

    /**
     * The listener decides where the chosen image is stored and returns the file to display, which
     * is then loaded without caching into the photo view. With no listener the choice is ignored.
     */
    @Override
    public void OnSelectedImg(File file) {
        if (listener == null)
            return;
        File coverFile = listener.OnUerImgChanged(file);
        Glide.with(getContext()).load(coverFile).apply(noCacheOptions).into(photoImg);
    }

    public void Show()
    {
        this.setId(R.id.pop_view);
        ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        // Removing the view from any earlier parent first stops addView from throwing when Show is
        // called while the view is still attached.
        if(getParent()!=null)
            ((ViewGroup)getParent()).removeView(EditRootClsView.this);
        decorView.addView(EditRootClsView.this, -1,-1);
        decorView.bringChildToFront(EditRootClsView.this);

        // Slides in from the bottom, the opposite direction to DownloadFileView, and Hide reverses
        // it.
        QMUIViewHelper.slideIn(showLayout, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.BOTTOM_TO_TOP);
    }

    public void Hide()
    {
        QMUIViewHelper.slideOut(showLayout, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
                decorView.removeView(EditRootClsView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.TOP_TO_BOTTOM);
    }

    public interface OnEditRootListener {
        void OnUsernameChanged(String newName);
        /**
         * Must return the file to display after the change, because OnSelectedImg loads the return
         * value directly.
         */
        File OnUerImgChanged(File newFile);
    }
}
