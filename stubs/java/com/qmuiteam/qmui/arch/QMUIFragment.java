// Stand-in for QMUI 1.x QMUIFragment (no registry serves QMUI 1.x): a fragment that builds its view once and can return a result to its starter.
package com.qmuiteam.qmui.arch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class QMUIFragment extends Fragment {

    private View mBaseView;
    private QMUIFragment mSourceFragment;
    private int mSourceRequestCode;
    private boolean mHasResult;
    private int mResultCode;
    private Intent mResultData;

    /**
     * Called once per instance; the view it returns is kept and shown again when the fragment
     * comes back from the back stack.
     */
    protected abstract View onCreateView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mBaseView == null) {
            mBaseView = onCreateView();
            mBaseView.setFitsSystemWindows(!translucentFull());
        }
        return mBaseView;
    }

    /**
     * @return true to draw under the status bar
     */
    protected boolean translucentFull() {
        return false;
    }

    protected boolean canDragBack() {
        return true;
    }

    protected void popBackStack() {
        ((QMUIFragmentActivity) getActivity()).popBackStack();
    }

    protected void startFragment(QMUIFragment fragment) {
        ((QMUIFragmentActivity) getActivity()).startFragment(fragment);
    }

    protected void startFragmentForResult(QMUIFragment fragment, int requestCode) {
        fragment.mSourceFragment = this;
        fragment.mSourceRequestCode = requestCode;
        startFragment(fragment);
    }

    /**
     * Records the result that the starter's onFragmentResult receives when this fragment pops.
     */
    public void setFragmentResult(int resultCode, Intent data) {
        mHasResult = true;
        mResultCode = resultCode;
        mResultData = data;
    }

    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    void deliverResultToSource() {
        if (mSourceFragment != null && mHasResult) {
            mHasResult = false;
            mSourceFragment.onFragmentResult(mSourceRequestCode, mResultCode, mResultData);
        }
    }
}
