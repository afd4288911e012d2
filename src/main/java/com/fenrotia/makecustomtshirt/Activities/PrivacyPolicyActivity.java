/*
 * Shows the privacy policy bundled as an HTML asset in a WebView with JavaScript enabled. Both the
 * back image and the system back go through onBackPressed, which only finishes the activity.
 */
package com.fenrotia.makecustomtshirt.Activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrotia.makecustomtshirt.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    WebView policyWebView;
    ImageView backButton;
    private void onBackButtonClicked(View v) { onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        backButton = findViewById(R.id.backbtn);
        policyWebView = findViewById(R.id.webView_privacy);
        policyWebView.getSettings().setJavaScriptEnabled(true);
        policyWebView.loadUrl("file:///android_asset/privacypolicy.html");
        backButton.setOnClickListener(view -> {
            onBackButtonClicked(view);
        });
    }
}
