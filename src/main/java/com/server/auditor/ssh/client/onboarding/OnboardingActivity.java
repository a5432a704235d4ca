package com.server.auditor.ssh.client.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;

/**
 * The onboarding page that tells a logged-out user what a feature needs; the page is chosen by its
 * id (repository.OnboardingPageFactory names them).
 */
public class OnboardingActivity extends AppCompatActivity {

    public static final String EXTRA_PAGE_ID = "onboarding_page_id";

    public static void start(Activity activity, int pageId) {
        activity.startActivity(createIntent(activity, pageId));
    }

    public static void startForResult(Activity activity, int pageId) {
        activity.startActivityForResult(createIntent(activity, pageId), pageId);
    }

    private static Intent createIntent(Activity activity, int pageId) {
        return new Intent(activity, OnboardingActivity.class).putExtra(EXTRA_PAGE_ID, pageId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.onboarding_login_required);
        setContentView(message);
    }
}
