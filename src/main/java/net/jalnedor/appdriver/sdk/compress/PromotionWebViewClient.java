package net.jalnedor.appdriver.sdk.compress;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;

public final class PromotionWebViewClient extends WebViewClient {
    private AppDriverPromotionLayout layout;

    public PromotionWebViewClient(AppDriverPromotionLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // The page is shown only after it finishes loading, and only when the layout has an
        // enabled option.
        if(AppDriverPromotionLayout.getOption(this.layout) != null) {
            if(AppDriverPromotionLayout.getOption(this.layout).isEnabled()) {
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        AppDriverUtil.logInfo("exitUrl", url);
        if(url.equals("command://exit")) {
            this.layout.closeReward();
        }
        else {
            if((url.startsWith("appdriver://")) || (url.startsWith("appdrivers://"))) {
                String target = null;
                // The two prefixes never overlap: after "appdriver" one has ":" and the other "s",
                // so this test picks only the http form.
                if(url.startsWith("appdriver://")) {
                    target = url.replace("appdriver://", "http://");
                }
                else {
                    if(!url.startsWith("appdrivers://")) {
                        AppDriverUtil.logError("Invalid URL: ", url);
                    }
                    else {
                        target = url.replace("appdrivers://", "https://");
                    }
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(target));
                AppDriverPromotionLayout.getHostActivity(this.layout).startActivity(intent);
                if(AppDriverPromotionLayout.getOption(this.layout) != null) {
                    // After the link opens, the reward is also closed when the option is enabled
                    // and its mode is 2.
                    if((AppDriverPromotionLayout.getOption(this.layout).isEnabled()) && (2 == AppDriverPromotionLayout.getOption(this.layout).mode)) {
                        this.layout.closeReward();
                    }
                }

                return true;
            }

            return false;
        }

        return true;
    }
}
