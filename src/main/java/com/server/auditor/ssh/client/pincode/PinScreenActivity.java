/*
 * A text watcher checks the field on every edit and compares its UTF-8 bytes with the PIN bytes
 * stored under "pin_code", the key PinCodeHelper reads. A match also clears the app-locked flag
 * before the screen returns.
 */
package com.server.auditor.ssh.client.pincode;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Confirms the PIN ("pin_screen_action_confirm_4": four digits): the stored PIN returns RESULT_OK,
 * a wrong one clears the field; back returns RESULT_CANCELED.
 */
public class PinScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_screen);
        // Set first, so any exit other than a match, Back included, reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        EditText pinInput = findViewById(R.id.pin_input);
        pinInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Waits for four characters: typing "1234" does nothing on "1", "12" and "123",
                // and compares on the fourth.
                if (s.length() < 4) {
                    return;
                }
                byte[] pin = AppSettings.getInstance().getKeyValueStorage().getByteArray("pin_code", null);
                // Arrays.equals is false when no PIN is stored, so no input matches then.
                if (Arrays.equals(pin, s.toString().getBytes(StandardCharsets.UTF_8))) {
                    PinCodeHelper.setAppLocked(AppSettings.getInstance().getSecureStorage(), false);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    pinInput.setError(getString(R.string.pin_wrong));
                    // Clearing fires this watcher again with length 0, which returns at the length
                    // check.
                    s.clear();
                }
            }
        });
    }
}
