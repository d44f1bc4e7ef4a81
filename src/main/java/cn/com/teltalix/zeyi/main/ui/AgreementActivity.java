/*
 * Shows one of two fixed texts with a matching title, chosen from the boolean extra isPrivacy, and
 * closes when the back view is tapped.
 */
package cn.com.teltalix.zeyi.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;

/**
 * Shows the user agreement, or the privacy policy when the extra isPrivacy is true.
 */
public class AgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // A missing extra defaults to false, so callers that pass nothing get the user agreement.
        boolean isPrivacy = getIntent().getBooleanExtra("isPrivacy", false);
        ((TextView) findViewById(R.id.tv_agreement_title)).setText(isPrivacy ? R.string.agreement_privacy_title : R.string.agreement_user_title);
        ((TextView) findViewById(R.id.tv_agreement_content)).setText(isPrivacy ? R.string.agreement_privacy_text : R.string.agreement_user_text);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result.
                finish();
            }
        });
    }
}
