/*
 * A full-screen WebView shows a remote settings page and reports load events to a response
 * handler. The constructor builds the URL once, and onCreate loads it. Page start sends what 0,
 * and a load error sends what 2 and dismisses the dialog. Back with no WebView history sends what
 * 1 and dismisses. A progress dialog covers each load until it finishes or fails.
 */
package com.kakao.api;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.util.Locale;

class KakaoMessageBlockDialog extends Dialog {

    private static String SETTING_URL = "https://auth.kakao.com/apps/client_setting.html";

    private WebView webView;
    private ProgressDialog progressDialog;
    private String url;
    /**
     * Must not be null, because every reporting callback sends through it without a check.
     */
    private KakaoResponseHandler responseHandler = null;

    public KakaoMessageBlockDialog(Context context, KakaoResponseHandler responseHandler) {
        super(context, android.R.style.Theme_Black);
        this.responseHandler = responseHandler;

        Resources resources = context.getResources();
        Locale locale = resources.getConfiguration().locale;

        // For language "ko" the URL begins SETTING_URL?lang=ko&os=android&access_token=. The
        // token, client id and secret are each URI-encoded, so an & or = inside them cannot break
        // the query. The language code goes in unencoded.
        this.url = String.format("%s?lang=%s&os=android&access_token=%s&client_id=%s&client_secret=%s",
                SETTING_URL,
                locale.getLanguage(),
                Uri.encode(KakaoTokenManager.getInstance().getAccessToken()),
                Uri.encode(KakaoTokenManager.getInstance().getClientId()),
                Uri.encode(KakaoTokenManager.getInstance().getClientSecret()));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // title bar background and title
        try {
            // If the title view or the PNG resource is missing, the failure is logged and skipped,
            // and the finally block still sets the title.
            ViewParent titleBackGround = getWindow().findViewById(android.R.id.title).getParent();
            InputStream in = getClass().getResourceAsStream("/bg_tab_indicator.png");
            Drawable backGround = Drawable.createFromStream(in, "KAKAO");
            if (in != null) in.close();
            ((View) titleBackGround).setBackgroundDrawable(backGround);
        } catch (Exception e) {
            Logger.getInstance().e(e);
        } finally {
            setTitle("KAKAO");
        }
        this.webView = new WebView(getContext());
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page start, including redirects, and showProgressDialog replaces
                // any dialog that is still open.
                showProgressDialog();

                responseHandler.sendMessage(Message.obtain(responseHandler, 0));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideProgressDialog();

                // The message carries what 2, arg1 as the WebView error code, arg2 as the fixed
                // -500, and obj as the description.
                responseHandler.sendMessage(Message.obtain(responseHandler, 2, errorCode, -500, description));
                dismiss();
            }
        });
        this.webView.loadUrl(url);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps through WebView history and consumes the key. Only on the first
            // page does it send what 1 with arg1 200 and the closed-by-user object, then dismiss.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                responseHandler.sendMessage(Message.obtain(responseHandler, 1, 200, 0, KakaoMessage.getClosedByUser()));

                dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showProgressDialog() {
        // Hiding first keeps at most one progress dialog, so page starts in quick succession don't
        // stack dialogs.
        hideProgressDialog();
        this.progressDialog = ProgressDialog.show(getContext(), null, "Loading...");
    }

    private void hideProgressDialog() {
        // The null check turns later calls into no-ops once the dialog is already dismissed.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
}
