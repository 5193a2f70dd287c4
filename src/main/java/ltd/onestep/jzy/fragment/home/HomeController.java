/*
 * Abstract base for home-screen panels hosted in MainActivity. Subclasses define entering, leaving
 * and the title, and may react to broadcasts. startFragment passes fragment requests up through a
 * listener that the host sets, and subclasses share a small background executor.
 */
package ltd.onestep.jzy.fragment.home;

import android.content.Context;
import android.widget.FrameLayout;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.base.BaseFragment;

public abstract class HomeController extends FrameLayout {

    protected int scrollAnima = 100;
    protected MainActivity mainActivity;

    private HomeControlListener mHomeControlListener;

    private LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>();
    /**
     * With a core size of 0 and an unbounded queue, the pool never grows past one worker thread,
     * which runs tasks in order and exits after 3 seconds idle.
     */
    protected ExecutorService taskexec = new ThreadPoolExecutor(0, 2,
            3000L,TimeUnit.MILLISECONDS, blockingQueue);

    protected QMUITipDialog loadingDialog;

    public HomeController(Context context){
        super(context);
        // The cast throws ClassCastException unless the context is a MainActivity.
        mainActivity = (MainActivity)context ;
    }

    public abstract void onEnterControl(int animType);
    public abstract void onLeaveControl();
    protected abstract String getTitle();
    public void ReceiveBroadcast(String action, String extra){};

    /**
     * The request is dropped without notice if no listener has been set yet.
     */
    protected void startFragment(BaseFragment fragment){
        if(mHomeControlListener != null){
            mHomeControlListener.startFragment(fragment);
        }
    }

    public void setHomeControlListener(HomeControlListener homeControlListener){
        mHomeControlListener = homeControlListener;
    }

    public interface HomeControlListener{
        void startFragment(BaseFragment fragment);
    }
}
