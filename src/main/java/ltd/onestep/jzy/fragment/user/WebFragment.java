/*
 * Shows a web page inside the app under a transparent top bar that has a back button. The title
 * and the address come from the fragment arguments under the keys "title" and "url". onCreateView
 * binds the views first and only then sets up the bar and loads the page, because both steps use
 * the bound fields. While a page loads, app-wide broadcasts ask the UI to show a loading indicator
 * and then hide it.
 */
package ltd.onestep.jzy.fragment.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.base.BaseFragment;
import ltd.onestep.jzy.common.DataBroadcast;

public class WebFragment extends BaseFragment {


    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.webview)
    WebView webView;


    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_web, null);
        ButterKnife.bind(this, view);
        initTopBar();
        initPagers();
        return view;
    }

    /**
     * Each time the fragment resumes it asks MainActivity to check its login panel, so the host
     * must be a MainActivity or the cast throws.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).checkLoginPanel();
    }

    private void initTopBar() {
        mTopBar.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        mTopBar.addLeftImageButton(R.drawable.ic_navigate_before_orange, R.id.qmui_topbar_item_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });


        Bundle bundle = getArguments();
        // The title falls back to an empty string when there are no arguments or no "title" key.
        String title = "";
        if (bundle != null && bundle.containsKey("title")) {
            title = bundle.getString("title");
        }
        mTopBar.setTitle(title);
    }

    private void initPagers() {
        String url = "";
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("url")) {
            url = bundle.getString("url");
        }

        // With an empty or missing url, nothing is loaded and no WebViewClient is installed.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads every followed link in this same WebView, and returning true tells the
                    // WebView that the app has handled the navigation itself.
                    view.loadUrl(url);
                    return true;
                }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                }

            });
        }
    }


    @Override
    protected boolean canDragBack() {
        return true;
    }
}
