/*
 * Builds the page from the factory by the id in its extras, then fills in the title, description
 * and image; the image is a drawable, or a theme attribute resolved to one. Log in hands over to
 * LoginActivity and Not now just closes; neither sets a result.
 */
package com.server.auditor.ssh.client.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.auth.LoginArgs;
import com.server.auditor.ssh.client.repository.OnboardingPageFactory;
import com.server.auditor.ssh.client.utils.ColorUtils;

/**
 * The onboarding page that tells a logged-out user about a feature; the page is chosen by its id
 * (repository.OnboardingPageFactory names them). Log in opens the login screen.
 */
public class OnboardingActivity extends AppCompatActivity {

    public static final String EXTRA_PAGE_ID = "onboarding_page_id";

    public static void start(Activity activity, int pageId) {
        activity.startActivity(createIntent(activity, pageId));
    }

    public static void startForResult(Activity activity, int pageId) {
        // The page id doubles as the request code, so the caller can tell which page returned. It
        // must be at least 0, since a negative request code asks for no result. Because no button
        // sets a result, the caller receives RESULT_CANCELED.
        activity.startActivityForResult(createIntent(activity, pageId), pageId);
    }

    private static Intent createIntent(Activity activity, int pageId) {
        return new Intent(activity, OnboardingActivity.class).putExtra(EXTRA_PAGE_ID, pageId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_page);
        // A missing extra reads as page id 0.
        OnboardingPage page = new OnboardingPageFactory().createPage(getIntent().getIntExtra(EXTRA_PAGE_ID, 0));
        ((TextView) findViewById(R.id.onboarding_title)).setText(page.getTitleRes());
        ((TextView) findViewById(R.id.onboarding_description)).setText(page.getDescriptionRes());
        int image = page.isImageAttr() ? ColorUtils.resolveThemeAttr(this, page.getImageRes()) : page.getImageRes();
        ((ImageView) findViewById(R.id.onboarding_image)).setImageResource(image);
        findViewById(R.id.onboarding_log_in_button).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class).setAction("loginFlowAction")
                    .putExtras(new LoginArgs.Builder().build().toBundle()));
            // Finishing here takes this page off the stack, so Back from login does not return to
            // it.
            finish();
        });
        findViewById(R.id.onboarding_not_now_button).setOnClickListener(v -> finish());
    }
}
