/*
 * A sync settings screen showing free cloud space, the local file count, the last sync date, a
 * mobile-network option and a sync button. onCreateView binds the views, sets the listeners,
 * registers a local broadcast receiver and fills the screen through reloadUI. reloadUI reads
 * UserState, RecordFileManager and the host activity's ossService again on every call. Each
 * sync-begin or sync-end broadcast triggers such a call. The sync button only raises a flag on
 * RecordFileManager, so the button text changes when a broadcast arrives and reloadUI runs. The
 * receiver is unregistered in onDestroy.
 */
package ltd.onestep.jzy.fragment.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.base.BaseFragment;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.userprofile.UserState;

public class SettingFragment extends BaseFragment {
    QMUITopBar mTopBar;

    CheckBox mCheckBox;

    TextView mTextLastSync;

    TextView mTextFileNumber;

    TextView mTextFreeSize;

    QMUIRoundButton mBtnSync;

    QMUILoadingView loadingView;


    /**
     * Begin and end are handled alike because reloadUI reads the syncing state itself; any other
     * action in the filter, such as the class-change one, falls through and does nothing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ltd.onestep.jzy.ACTION_SYNC_BEGIN")) {
                reloadUI();
            } else if(intent.getAction().equals("ltd.onestep.jzy.ACTION_SYNC_END")) {
                reloadUI();
            }
        }
    };


    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.setting_layout, null);

        ButterKnife.bind(this, view);

        mTopBar.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        mTopBar.addLeftImageButton(R.drawable.ic_navigate_before_orange, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                });
        mTopBar.setTitle(getString(R.string.settingsync));

        mBtnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only marks that a sync is needed; the syncing text appears once a sync-begin
                // broadcast triggers reloadUI.
                RecordFileManager.getInstance().setNeedSync(true);
            }
        });

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as 1 or 0; reloadUI turns it back into a boolean with > 0.
                UserState.getInstance(getContext()).setUseMobieNetwork(isChecked ? 1 : 0);
            }
        });


        IntentFilter filter   = new IntentFilter("ltd.onestep.jzy.ACTION_CLSCHANGED");
        filter.addAction("ltd.onestep.jzy.ACTION_SYNC_BEGIN");
        filter.addAction("ltd.onestep.jzy.ACTION_SYNC_END");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver,
                filter);

        // The first fill runs after registration, so broadcasts that arrive later redraw the
        // screen.
        reloadUI();
        return view;
    }

    private void reloadUI() {
        UserState    userState = UserState.getInstance(getContext());

        Long freeSize = userState.getLoginData().getLoginData().getFreeSize();
        mTextFreeSize.setText(ToolUtils.getMbSize(freeSize));
        mTextFileNumber.setText(String.valueOf(RecordFileManager.getInstance().getAllFiles().size()));
        mTextLastSync.setText(userState.getLastSyncDate());

        // The listener is already attached, but CompoundButton notifies only on a real change, and
        // that change just writes back the value that was read.
        mCheckBox.setChecked(userState.getUseMobieNetwork() > 0);
        // Any exception here, such as a null ossService, leaves the spinner and the button text as
        // they were; the text fields above are already updated.
        try {
            // While syncing, the spinner shows and runs and the button reads "syncing"; otherwise
            // the spinner is hidden and stopped and the button reads "sync now".
            if (((MainActivity) getActivity()).ossService.isSyncing()) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();

                mBtnSync.setText(getContext().getString(R.string.syncing));
            } else {
                loadingView.setVisibility(View.GONE);
                loadingView.stop();

                mBtnSync.setText(getContext().getString(R.string.syncnow));
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onDestroy() {
        // Unregisters the same receiver instance from the same LocalBroadcastManager it was
        // registered with in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).checkLoginPanel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
