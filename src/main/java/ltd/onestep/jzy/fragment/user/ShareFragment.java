/*
 * Shows the user's shares in two tabs, active and expired. onCreateView binds the views and stores
 * this instance in the static mInstance. It then builds the tab segment and two ShareListFragment
 * pages kept in mPages, creates a loading dialog, and calls reloadData. reloadData posts the
 * user's base parameters to the share-list endpoint and splits the returned shares into mNormal
 * and mExpired by expiredDay. On the main thread it hands each list to its page. ShareListFragment
 * reads mInstance to choose its empty-state message, and onDestroy clears it.
 */
package ltd.onestep.jzy.fragment.user;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.base.BaseFragment;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.model.Share;
import ltd.onestep.jzy.model.ShareList;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.userprofile.UserState;

public class ShareFragment extends BaseFragment {

    /**
     * Maps pager positions to page keys: 0 is NORMAL, and 1 or any other value is EXPIRED.
     */
    enum Pager{
        NORMAL, EXPIRED;

        public static Pager getPagerFromPositon(int position) {
            switch (position) {
                case 0:
                    return NORMAL;
                default:
                    return EXPIRED;
            }
        }
    }



    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        // Holds the page count at the last notifyDataSetChanged; it starts at 0.
        private int mChildCount = 0;

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are plain views reused for their position; destroyItem removes a page from the
            // container, so the same view can be added again without already having a parent.
            ShareListFragment view = mPages.get(Pager.getPagerFromPositon(position));
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // While mChildCount is 0, every page reports POSITION_NONE, so the pager drops and
            // rebuilds it; otherwise the default keeps it in place.
            if (mChildCount == 0) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the match.
            return arg0 == arg1;
        }
    };

    QMUITopBar mTopBar;

    ViewPager mViewPager;

    QMUITabSegment mTabSegment;


    /**
     * getCount is this map's size (two), so the adapter is attached only after initPagers fills
     * it.
     */
    private HashMap<Pager, ShareListFragment> mPages;

    /**
     * These lists are cleared and refilled on each reload and passed to the pages without copying;
     * ShareListFragment keeps the same list object as its data.
     */
    private List<Share>                    mNormal   = new ArrayList<>();
    private List<Share>                    mExpired  = new ArrayList<>();

    public static ShareFragment mInstance;
    private ShareListFragment     normalController;
    private ShareListFragment     expiredController;
    private QMUITipDialog loadingDialog;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_share, null);

        ButterKnife.bind(this, view);

        // Set before reloadData so the pages can ask for the current tab when they choose their
        // empty message.
        mInstance = this;


        initTopBar();

        initTabs();

        initPagers();

        loadingDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.loading))
                .create(false);



        // The dialog must already exist, because reloadData shows it first.
        reloadData();

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MainActivity)getActivity()).checkLoginPanel();
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    private void reloadData() {

        loadingDialog.show();
        HashMap<String, String> data = UserState.getInstance(getActivity()).getBaseParm();

        // On failure only the dialog is dismissed and the error logged; both pages keep their
        // previous lists.
        HttpHelper.getInstance().postAsyncRequest(Constants.GET_SHARE_LIST, data, new HttpHelper.HttpRequestListener() {
            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                Log.e("get shareMusic list", "get shareMusic list error:", e);
            }

            @Override
            public void onSuccess(String json) {
                // A parse or lookup error is only logged; the post below still runs, so the dialog
                // closes and the pages get whatever the lists hold, which may be partly filled.
                try {
                    Log.i("get shareMusic list", "get shareMusic list Json:" + json);
                    ShareList data = ShareList.fromJson(json);
                    mNormal.clear();
                    mExpired.clear();

                    for (Share share : data.getData()) {
                        // A cover name is copied only when a local file matches the share id and
                        // has a non-empty file id.
                        Fileinfo fileinfo = RecordFileManager.getInstance().findFile(share.getId());
                        if (fileinfo != null && !TextUtils.isEmpty(fileinfo.getFileid())) {
                            share.setCoverName(fileinfo.getClassify().getCoverName());
                        }

                        // For example, expiredDay 3 goes to the active tab, while 0 or a negative
                        // value goes to the expired tab.
                        if (share.getExpiredDay() > 0) {
                            mNormal.add(share);
                        }
                        else {
                            mExpired.add(share);
                        }

                    }


                } catch (Exception e) {
                    Log.e("get shareMusic list", "get shareMusic list error:", e);
                }

                // Posting to the main looper keeps the dialog and RecyclerView updates on the UI
                // thread, whichever thread runs this callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        loadingDialog.dismiss();
                        normalController.reloadData(mNormal);
                        expiredController.reloadData(mExpired);

                    }
                });
            }
        }, null, getActivity());

    }



    private void initTopBar() {
        mTopBar.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        mTopBar.addLeftImageButton(R.drawable.ic_navigate_before_orange, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                });
        mTopBar.setTitle(getString(R.string.settingmyshare));
    }

    private void initTabs() {
        int normalColor = QMUIResHelper.getAttrColor(getActivity(), R.attr.qmui_config_color_gray_6);
        int selectColor = QMUIResHelper.getAttrColor(getActivity(), R.attr.qmui_config_color_blue);
        mTabSegment.setDefaultNormalColor(normalColor);
        mTabSegment.setDefaultSelectedColor(selectColor);

        QMUITabSegment.Tab normal = new QMUITabSegment.Tab(getActivity().getResources().getString(R.string.shareok));
        // The per-tab colors override the segment defaults set just above.
        normal.setTextColor(Color.parseColor("#9B9B9B"),
                Color.parseColor("#FF665C"));

        QMUITabSegment.Tab expired = new QMUITabSegment.Tab(getActivity().getResources().getString(R.string.shareexp));
        expired.setTextColor(Color.parseColor("#9B9B9B"),
                Color.parseColor("#FF665C"));

        mTabSegment.addTab(normal)
                .addTab(expired);
    }


    private void initPagers() {
        mPages = new HashMap<>();

        normalController = new ShareListFragment(getContext());
        mPages.put(Pager.NORMAL, normalController);

        expiredController = new ShareListFragment(getContext());
        mPages.put(Pager.EXPIRED, expiredController);

        mViewPager.setAdapter(mPagerAdapter);

        // false keeps the two tabs built in initTabs instead of taking titles from the adapter,
        // which is why initTabs runs before initPagers.
        mTabSegment.setupWithViewPager(mViewPager, false);
    }


    /**
     * ShareListFragment uses this value to pick its empty message; 0 is the active tab.
     */
    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    @Override
    protected boolean canDragBack() {
        // Answers false to the base class's drag-back query, unlike SetFragment.
        return false;
    }


}
