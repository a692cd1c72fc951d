/*
 * Screen that shows a product's web page in a WebView under a logo and close button, all sized
 * from the stored screen width. It reads the product index from the "row_position" extra and looks
 * up that entry in GlobalData.allProducts, so that list must be filled before the screen is
 * opened. Tapping the close area ends the screen with a slide-down animation.
 */
package com.elvato.teplo.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.R;

public class AddToCartActivity extends BaseActivity {

    LinearLayout llTeploLogo;
    LinearLayout llClose;
    /**
     * Copied from GlobalData.ScreenWidth; every margin, padding and icon size below is a fraction
     * of it.
     */
    int screen_width;
    WebView webView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_to_cart);
        screen_width = GlobalData.ScreenWidth;
        // The extra must be a decimal string; a missing or non-numeric value makes parseInt throw,
        // and the number is then used as a list index.
        int position =
                Integer.parseInt(getIntent().getStringExtra("row_position"));
        llTeploLogo = (LinearLayout)findViewById(R.id.ll_teplologo);
        ImageView logo = new ImageView(this);
        LinearLayout.LayoutParams imagelogo= new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        // Equal side margins of one seventh of the width, e.g. 154 px each at 1080; the top margin
        // of -10 pulls the logo up.
        imagelogo.setMargins(screen_width/7, -10, screen_width/7, 0);
        logo.setLayoutParams(imagelogo);
        logo.setImageResource(R.drawable.teplologo);
        llTeploLogo.addView(logo);
        llClose = (LinearLayout)findViewById(R.id.ll_close);
        ImageView close = new ImageView(this);
        LinearLayout.LayoutParams imageClosePadd= new LinearLayout.LayoutParams(
                screen_width/20 , screen_width/20,Gravity.CENTER);
        // Left margin of 2.25/25 of the width, truncated to int: 1080 gives 97.2, so 97 px; the
        // top padding is 1080*16/540 = 32 px.
        imageClosePadd.setMargins((int)(screen_width*2.25/25), 0, 0, 0);
        close.setPadding(0, screen_width*16/540, 0, 0);
        close.setLayoutParams(imageClosePadd);
        close.setImageResource(R.mipmap.cross);
        llClose.addView(close);
        llClose.setOnClickListener(myClickListener);
        webView=(WebView)findViewById(R.id.webView);
        webView.loadUrl(GlobalData.allProducts.getData().get(position).getProduct_link());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link taps inside this WebView instead of passing them to
                // another app.
                return false;
            }});

    }
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_close) {
                finish();
                overridePendingTransition(R.anim.slide_in_down,
                        R.anim.slide_out_down);
            }
        }
    };
    /**
     * Required by BaseActivity; nothing happens here.
     */
    @Override
    public void onPositiveBtnClicked() {

    }

    @Override
    public void onNegativeBtnClicked() {

    }
}
