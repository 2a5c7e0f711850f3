package com.garralia.vue.launcher.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garralia.vue.core.util.AppContext;

/**
 * Starts the intent given in the "intent" extra for a result, so code that is not an activity
 * can get one: the result is posted as an ActivityResultEvent and this activity finishes.
 */
public class ResultsHelperActivity extends Activity {

    public static final String EXTRA_INTENT = "intent";
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent().getParcelableExtra(EXTRA_INTENT);
            if (intent == null) {
                onActivityResult(REQUEST_CODE, RESULT_CANCELED, null);
            } else {
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppContext.getInstance().getEventBus().post(new ActivityResultEvent(resultCode, data));
        finish();
    }

    /**
     * The result of the activity started through ResultsHelperActivity.
     */
    public static class ActivityResultEvent {
        private final int resultCode;
        private final Intent data;

        public ActivityResultEvent(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Intent getData() {
            return data;
        }
    }
}
