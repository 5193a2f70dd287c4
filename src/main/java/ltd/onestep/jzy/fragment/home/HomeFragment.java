/*
 * Builds the app's four-page home screen: a tab bar linked to a ViewPager whose pages are
 * controller views kept in a map keyed by the Pager enum. A local broadcast receiver, registered
 * in onCreateView and unregistered in onDestroy, routes app-wide action strings either to the
 * hosting MainActivity or to every page controller. For a logged-in user it can fetch server
 * notices and show them one at a time, acknowledging each to the server before the next appears.
 * Fragments started from a page return through onFragmentResult, which can switch to the user tab
 * or reload the index page.
 */
package ltd.onestep.jzy.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ltd.onestep.jzy.MainApplication;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.base.BaseFragment;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.DbFileinfo;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.userprofile.UserState;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * RELOAD_DATA and FROM_HOME share the value 10001, but onFragmentResult compares FROM_HOME
     * with the request code and RELOAD_DATA with the result code.
     */
    public static int RELOAD_DATA = 10001;
    public static int SHOW_LOGIN = 10000;
    public static int FROM_HOME = 10001;

    QMUITabSegment mTabSegment;
    ViewPager mViewPager;

    /**
     * Index of the page currently entered; onPageSelected uses it to tell the old page it is being
     * left, and isLoginPage reads it.
     */
    private int lastIndex=0;
    /**
     * Adapter over the four controller views in mPages; the page object handed to ViewPager is the
     * view itself.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        // Holds the page count from the last notifyDataSetChanged; it stays 0 until that method is
        // first called.
        private int mChildCount = 0;

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same controller view instance is re-added each time its position is
            // instantiated, so page state lives in the controller, not in the adapter.
            HomeController pagerView = mPages.get(Pager.getPagerFromPositon(position));
            container.addView(pagerView, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            return pagerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the controller stays in mPages and is attached again when
            // the page comes back into range.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // notifyDataSetChanged stores the count before calling super, so when ViewPager
            // re-checks pages it sees 4 here and keeps them; only an empty page map makes pages
            // report POSITION_NONE.
            if(mChildCount==0)return POSITION_NONE;
            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            mChildCount=getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity match works because instantiateItem returns the view it added.
            return view == object;
        }
    };

    enum Pager {
        INDEX,
        RECENT,
        SEARCH,
        USER;


        /**
         * Maps a ViewPager position to its page, e.g. 2 gives SEARCH; any position outside 0 to 3
         * falls back to INDEX. The order must match the tab order in initTabs.
         */
        public  static Pager getPagerFromPositon(int position){
            switch (position){
                case 0:
                    return INDEX;
                case 1:
                    return RECENT;
                case 2:
                    return SEARCH;
                case 3:
                    return USER;
            }
            return INDEX;
        }

       /**
        * Inverse of getPagerFromPositon, e.g. USER gives 3.
        */
       public static int getIndexFromPager(Pager pager){
            switch (pager){

                case INDEX:
                    return 0;
                case RECENT:
                    return 1;
                case SEARCH:
                    return 2;
                case USER:
                    return 3;
            }
            return 0;
        }
    }

    /**
     * Filled by initPagers with one controller per Pager value; onReceive loops over it, so it
     * must exist before broadcasts arrive.
     */
    private HashMap<Pager,HomeController> mPages;

    @Override
    protected boolean canDragBack() {
        return false;
    }

    /**
     * @return true 表示沉浸到状态栏里
     * false 表示不沉浸，不改变状态栏样式
     */
    @Override
    protected boolean translucentFull() {
        return true;
    }

    /**
     * Latest ViewPager scroll state, set by onPageScrollStateChanged and passed to the page being
     * entered; SETTLING is used until the first state change.
     */
    private int pageState=ViewPager.SCROLL_STATE_SETTLING;

    /**
     * Pending notices, text kept in the filename field and server ID in the fileid field; the
     * first entry is the one on screen.
     */
    private List<DbFileinfo> arrNotice;



    /**
     * Created lazily on the first show-loading broadcast and reused afterwards.
     */
    private QMUITipDialog loadingDialog;
    private class  BroadReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The whole dispatch sits in one try, so a failure in any branch, such as a missing
            // extra or a null action, is logged and not thrown out of onReceive.
            try {
            if(intent.getAction().equals("ltd.onestep.jzy.ACTION_FILECHANGED")){
                ((MainActivity)getActivity()).fileChange(intent.getStringExtra("info"));
                // File changes go to the activity first and then to every page, with an empty info
                // string.
                for(HomeController control : mPages.values()){
                    control.ReceiveBroadcast(intent.getAction(),"");
                }
            }else if(intent.getAction().equals("ltd.onestep.jzy.ACTION_SUBCLSCHANGED")){
                ((MainActivity)getActivity()).reloadData();
                for(HomeController control : mPages.values()){
                    control.ReceiveBroadcast(intent.getAction(),"");
                }
            }else if(intent.getAction().equals("ltd.onestep.jzy.ACTION_OSS_CHANGED")){
                ((MainActivity)getActivity()).beginSync();
            }else if(intent.getAction().equals("ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING")){
                    // Hiding is a no-op when the dialog was never created or is already closed.
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
            }else if(intent.getAction().equals("ltd.onestep.jzy.ACTION_UI_SHOW_LOADING")){
                if (loadingDialog == null) {
                    loadingDialog = new QMUITipDialog.Builder(getContext())
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord(getString(R.string.loading))
                            .create(false);
                }
                // Repeated show requests reuse the one dialog and do not stack.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }else if (intent.getAction().equals("ltd.onestep.jzy.APK_DOWNLOAD_PROGRESS")){
                String strCurrent = intent.getStringExtra("current");
                String strTotal = intent.getStringExtra("total");
                // Progress arrives as strings; a missing or non-numeric extra throws here and ends
                // in the outer catch. For current "512" and total "2048" the activity gets
                // setAPKProgress(512, 2048).
                int current = Integer.valueOf(strCurrent);
                int total=Integer.valueOf(strTotal);
                // A total of zero or less is ignored, so the activity never receives a zero total.
                if (total > 0){
                    ((MainActivity)getActivity()).setAPKProgress(current,total);
                }
            }else if (intent.getAction().equals("ltd.onestep.jzy.APK_DOWNLOAD_DONE")){
                ((MainActivity)getActivity()).hideProgress();
            }else if (intent.getAction().equals("ltd.onestep.jzy.CHECK_UPGRADE")){
                ((MainActivity)getActivity()).showUpgrade();
            }else if (intent.getAction().equals("ltd.onestep.jzy.ACTION_SHOW_MESSAGE")){
                String msg = intent.getStringExtra("msg");
                boolean isDialog = intent.getBooleanExtra("dialog",false);
                boolean toBuy = intent.getBooleanExtra("toBuy", false);
                // The dialog extra picks a dialog, which also carries the toBuy flag; otherwise
                // the plain message path is used.
                if (isDialog){
                    ((MainActivity)getActivity()).showDialogMessage(msg,toBuy);
                }else {
                    ((MainActivity)getActivity()).showMessage(msg);
                }
            }
            else if (intent.getAction().equals("ltd.onestep.jzy.ACTION_RELOAD_DONE")){
                // A finished reload also closes the loading dialog before the pages are told.
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                for(HomeController control : mPages.values()){
                    control.ReceiveBroadcast(intent.getAction(),"");
                }

            }
            else if(intent.getAction().equals("ltd.onestep.jzy.ACTION_REALDY_DOWNLOAD")){
                // Final because the dialog callbacks below read it after this method has returned.
                final UserState userState = UserState.getInstance( getContext() );
                Log.e("ybyAndroid","");
                //先判断是否登录
                if(userState.isLogin()){
                    Log.e("ybyAndroid","getUseMobieNetwork = "+userState.getUseMobieNetwork());
                    //判断数字带不带网络时候的设置 初始为-1
                    if(userState.getUseMobieNetwork() == -1){
                       new QMUIDialog.MessageDialogBuilder(getContext())
                                .setCanceledOnTouchOutside(false)
                                .setMessage(getResources().getString(R.string.wifiwarning))
                                .addAction(getResources().getString(R.string.justwifi), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        // 0 stores the Wi-Fi-only choice before the download
                                        // starts.
                                        userState.setUseMobieNetwork(0);//只用Wifi;
                                        dialog.dismiss();
                                        // This callback runs later, outside the receiver's try, so
                                        // it needs its own catch.
                                        try {
                                            ((MainActivity)getActivity()).beginDownload(null);
                                        } catch (Exception e) {
                                            Log.e("ybyAndroid","beginDownload Error:",e);
                                        }

                                    }
                                }).addAction(getResources().getString(R.string.useall), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                // 1 stores the choice to also use mobile data.
                                userState.setUseMobieNetwork(1);//随便用;
                                dialog.dismiss();
                                try {
                                    ((MainActivity)getActivity()).beginDownload(null);
                                } catch (Exception e) {
                                    Log.e("Oss Error","beginDownload Error:",e);
                                }
                            }
                        }).create(R.style.QMUI_Dialog).show();
                    } else {
                        // A choice is already stored, so the download starts without asking.
                        Log.i("ybyAndroid","call beginDownload");
                        ((MainActivity)getActivity()).beginDownload(null);
                    }
                }
            } else {
                // Every action not handled above ends here; a WeChat login also starts a sync, and
                // the action is still passed on to the pages below.
                if (intent.getAction().equals("ltd.onestep.jzy.ACTION_WXONLOGIN")) {
                    ((MainActivity)getActivity()).beginSync();
                }
                if(intent.getAction().equals("ltd.onestep.jzy.ACTION_RELOADSTATE")){

                }
                // Unlike the branches above, pages here get the intent's info extra, which may be
                // null.
                for(HomeController control : mPages.values()){
                    control.ReceiveBroadcast(intent.getAction(),intent.getStringExtra("info"));
                }
            }
            }catch (Exception e){
                Log.e("HomeFragment", "BroadcastReceiver Error:",e);
            }

        }
    }

    /**
     * Shows only the first pending notice; the confirm button leads to lookMessage, which removes
     * it and calls this again for the next one.
     */
    private void showNotice(){
        if(arrNotice!=null&&arrNotice.size()>0){
            // Posted to the main looper so the dialog is built on the UI thread whichever thread
            // calls this.
            Handler handler = new Handler( getActivity().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Not cancelable and not closed by outside touches, so the confirm action is
                    // the only way to close it.
                    final QMUIDialog.MessageDialogBuilder builder = (QMUIDialog.MessageDialogBuilder) ((QMUIDialog.MessageDialogBuilder)new QMUIDialog.MessageDialogBuilder(getContext())
                            .setMessage(arrNotice.get(0).getFilename())
                            .setTitle("公告")
                            .setCanceledOnTouchOutside(false)
                            .setCancelable(false))

                            .addAction(0, getResources().getString(R.string.confirm), 0, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    lookMessage();
                                }
                            });
                    // The text and title views are read after create, and are centered only if the
                    // builder produced them.
                    final QMUIDialog dialog = builder.create(R.style.QMUI_Dialog);
                    if (builder.getTextView() != null) {
                        builder.getTextView().setGravity(Gravity.CENTER);
                    }
                    if (builder.getTitleView() != null) {
                        builder.getTitleView().setGravity(Gravity.CENTER);
                    }
                    dialog.show();
                }
            });
        }
    }

    /**
     * Runs only for a logged-in user: posts the base user parameters and turns each item of the
     * response's data array into a notice (ID and Content), then shows the first.
     */
    private void checkNotice(){
        final UserState userState = UserState.getInstance(getContext());
        if(userState.isLogin()) {
            HashMap<String, String> params = userState.getBaseParm();
            HttpHelper.getInstance().postAsyncRequest(Constants.GET_MESSAGE_URL, params, new HttpHelper.HttpRequestListener() {

                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "getMessage error:", e);
                }

                @Override
                public void onSuccess(final String result) {
                    Log.i(TAG, "getMessage:" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONArray array = object.getJSONArray("data");
                        // The list is replaced before parsing; if an item lacks a field the
                        // exception is logged, the items read so far stay, and no dialog is shown.
                        arrNotice=new ArrayList<>();
                        for(int i=0;i<array.length();i++){
                            JSONObject json = array.getJSONObject(i);
                            DbFileinfo info = new DbFileinfo();
                            info.setFileid(json.getString("ID"));
                            info.setFilename(json.getString("Content"));
                            arrNotice.add(info);
                        }
                        showNotice();
                    } catch (Exception e) {
                        Log.e(TAG, "getMessage error:", e);
                    }
                }
            },null,getContext());
        }
    }

    /**
     * Acknowledges the notice on screen by sending its ID; the notice is removed only after the
     * server replies with success.
     */
    private void lookMessage(){
        Log.i(TAG,"**********lookMessage**********");
        final UserState userState = UserState.getInstance(getContext());
        if(userState.isLogin()){
            HashMap<String, String> params = userState.getBaseParm();
            // Assumes arrNotice still holds the notice that was just confirmed.
            params.put("ID",arrNotice.get(0).getFileid());
            HttpHelper.getInstance().postAsyncRequest(Constants.LOOK_MESSAGE_URL, params, new HttpHelper.HttpRequestListener() {

                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "lookMessage error:", e);
                }

                @Override
                public void onSuccess(final String result) {
                    Log.i(TAG, "lookMessage:" + result);
                    // For three notices this runs three times: two calls show the next notice, and
                    // the third, with the list empty, updates user info instead.
                    arrNotice.remove(0);
                    if(arrNotice.size()==0)RecordFileManager.getInstance().updateUserInfo(true);
                    else showNotice();
                }
            },null,getContext());
        }
    }

    @Override
    public void onResume() {
        // Each resume sets a light status bar, reloads the index page only if its tab is selected,
        // and asks the activity to check its login panel.
        super.onResume();
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
        if (mTabSegment.getSelectedIndex() == Pager.getIndexFromPager( Pager.INDEX)){
            ((IndexController)mPages.get(Pager.INDEX)).reloadData();
        }
        ((MainActivity)getActivity()).checkLoginPanel();
    }

    @Override
    protected View onCreateView() {
        // Inflated without a parent; the root is returned as the fragment's view.
        FrameLayout pageRoot = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
        ButterKnife.bind(this, pageRoot);
        // Set before initTabs loads the tab drawables.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Tabs are added before the pager is set up, so setupWithViewPager in initPagers links to
        // the existing tabs rather than building them from adapter titles.
        initTabs();
        initPagers();
        // Registered only after initPagers, because onReceive loops over mPages. Each action here
        // must have a branch in onReceive; any action not matched there falls to the final branch
        // and goes to every page.
        IntentFilter intentFilter=new IntentFilter("ltd.onestep.jzy.ACTION_CLSCHANGED");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_FILECHANGED");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_SUBCLSCHANGED");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_WXONLOGIN");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_WXONLOGINOUT");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_WXONLOGINTIMEOUT");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_OSS_CHANGED");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_OSS_UPLOAD_IMAGE");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_RELOAD_DONE");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_REALDY_DOWNLOAD");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_ROOTCLSCHANGED");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_SHOW_MESSAGE");
        intentFilter.addAction("ltd.onestep.jzy.ACTION_RELOADSTATE");
        intentFilter.addAction("ltd.onestep.jzy.CHECK_UPGRADE");
        intentFilter.addAction("ltd.onestep.jzy.APK_DOWNLOAD_DONE");
        intentFilter.addAction("ltd.onestep.jzy.APK_DOWNLOAD_PROGRESS");

        // LocalBroadcastManager delivers only broadcasts sent inside this app process; this
        // registration is undone in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver,intentFilter);
        ((MainActivity)getActivity()).checkServiceVersion();
        return pageRoot;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreateView so the receiver stops reaching this fragment
        // and its activity.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Created when the fragment object is built, so it exists before onCreateView registers it.
     */
    private BroadReceiver broadcastReceiver =new BroadReceiver();

    private void initTabs() {
        // These defaults are replaced on each tab by the explicit text colors below.
        int normalColor = QMUIResHelper.getAttrColor(getActivity(), R.attr.qmui_config_color_gray_6);
        int selectColor = QMUIResHelper.getAttrColor(getActivity(), R.attr.qmui_config_color_blue);
        mTabSegment.setDefaultNormalColor(normalColor);
        mTabSegment.setDefaultSelectedColor(selectColor);


        QMUITabSegment.Tab index = new QMUITabSegment.Tab(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_tab_icon_home),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_tab_icon_home_sel),
                getActivity().getResources().getString(R.string.Index),
                false
        );
        index.setTextColor(Color.parseColor("#9B9B9B"),Color.parseColor("#FF665C"));

        QMUITabSegment.Tab recent = new QMUITabSegment.Tab(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_tab_icon_recents),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_tab_icon_recents_sel),
                getActivity().getResources().getString(R.string.Recent),
                false
        );
        recent.setTextColor(Color.parseColor("#9B9B9B"),Color.parseColor("#FF665C"));

        QMUITabSegment.Tab search = new QMUITabSegment.Tab(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_tab_icon_search),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_tab_icon_search_sel),
                getActivity().getResources().getString(R.string.Search),
                false
        );
        search.setTextColor(Color.parseColor("#9B9B9B"),Color.parseColor("#FF665C"));

        QMUITabSegment.Tab user = new QMUITabSegment.Tab(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_person_grey_24dp),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_person_red_24dp),
                getActivity().getResources().getString(R.string.usercenter),
                false
        );
        user.setTextColor(Color.parseColor("#9B9B9B"),Color.parseColor("#FF665C"));
        // Tabs are added in the Pager order 0 to 3, so a tab index is also a pager position.
        mTabSegment.addTab(index).addTab(recent).addTab(search).addTab(user);
    }

    private void initPagers() {
        // One listener is shared by all pages; every fragment they open uses the FROM_HOME request
        // code, so its result returns to onFragmentResult.
        HomeController.HomeControlListener hcl=new HomeController.HomeControlListener() {
            @Override
            public void startFragment(BaseFragment fragment) {
                startFragmentForResult(fragment,FROM_HOME);
            }
        };
        mPages = new HashMap<>();

        IndexController indexController = new IndexController(getActivity());
        indexController.setHomeControlListener(hcl);
        mPages.put(Pager.INDEX,indexController);

        RecentController recentController = new RecentController(getActivity());
        recentController.setHomeControlListener(hcl);
        mPages.put(Pager.RECENT,recentController);

        SearchController searchController = new SearchController(getActivity());
        searchController.setHomeControlListener(hcl);
        mPages.put(Pager.SEARCH,searchController);

        UserController userController = new UserController(getActivity());
        userController.setHomeControlListener(hcl);
        mPages.put(Pager.USER,userController);

        mViewPager.setAdapter(mPagerAdapter);
        // False keeps the manually built tabs instead of adapter titles.
        mTabSegment.setupWithViewPager(mViewPager, false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                check();
                // The old page is told it is left before lastIndex moves, then the new page is
                // entered with the current scroll state.
                mPages.get(Pager.getPagerFromPositon(lastIndex)).onLeaveControl();
                lastIndex=position;
                mPages.get(Pager.getPagerFromPositon(lastIndex)).onEnterControl(pageState);


                UserState userState = UserState.getInstance( getActivity());
                // After login, app parameters are synced on a page change until the application
                // marks them as updated.
                if (userState.isLogin() && !MainApplication.mainApplication.isUpdateParams){
                    MainApplication.mainApplication.syncGetParams();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pageState=state;
            }

            private void check() {
            }
        });
    }

    public void gotoLogin(){
        // Selects tab 3, the user page.
        mTabSegment.selectTab(Pager.getIndexFromPager(Pager.USER));
    }

    public boolean isLoginPage(){
        return lastIndex==Pager.getIndexFromPager(Pager.USER);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A login request from a fragment opened by a page switches to the user tab; a RELOAD_DATA
        // result reloads the index page whatever the request code.
        if(requestCode==FROM_HOME&&resultCode==SHOW_LOGIN){
            gotoLogin();
        }else if (resultCode==RELOAD_DATA){
            ((IndexController)mPages.get(Pager.INDEX)).reloadData();
        }
    }
}
