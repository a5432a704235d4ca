// Stands in for the native SSH engine's keyboard-interactive prompt (not available here), the
// screen that asks the user a server's login questions. The engine stand-in opens no SSH
// connection, so no question ever comes: the screen closes at once, also when it is only brought
// to front.
package com.crystalnix.termius.libtermius.wrappers;

import android.app.Activity;
import android.os.Bundle;

public class KeyboardInteractiveRequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
