package com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.garralia.vue.contentcatalog.adapters.MvpdPickerAdapter;
import com.garralia.vue.contentcatalog.models.MvpdItem;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.ContextUtils;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.launcher.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lets the user choose an MVPD, either from nine preferred buttons or from a searchable full list,
 * and reports the choice when the activity finishes.
 */
public class AdobePassMvpdSelectActivity extends AppCompatActivity {
    /**
     * We will "return" a String extra named {@code KEY_EXTRA_PROVIDER_ID} to the calling activity,
     * upon which the string will be the ID of the MVPD the user has selected.
     */
    public static final String KEY_EXTRA_PROVIDER_ID = "providerId";
    /**
     * We'll expect an intent extra named {@code KEY_EXTRA_MVPDS_DATA} which is the filename
     * to read the serialized MVPDs data from disk and deserialize it
     * into Mvpd objects for our use.
     */
    public static final String KEY_EXTRA_MVPDS_DATA = "mvpds";

    /**
     * The provider IDs of the preferred provider buttons.
     */
    public static final String PREF_PROVIDER_ID_1 = "ATT";
    public static final String PREF_PROVIDER_ID_2 = "Charter_Direct";
    public static final String PREF_PROVIDER_ID_3 = "Cox";
    public static final String PREF_PROVIDER_ID_4 = "DTV";
    public static final String PREF_PROVIDER_ID_5 = "Dish";
    public static final String PREF_PROVIDER_ID_6 = "Cablevision";
    public static final String PREF_PROVIDER_ID_7 = "Suddenlink";
    public static final String PREF_PROVIDER_ID_8 = "Verizon_HBA";
    public static final String PREF_PROVIDER_ID_9 = "Comcast_SSO";

    private static final String TAG = AdobePassMvpdSelectActivity.class.getSimpleName();

    /**
     * The provider id of the MVPD the user has selected, or null if the user did not
     * select an MVPD and backed out out of this activity.
     */
    private String providerId = null;

    /**
     * Serialized representations of Mvpd objects. Deserialize in the background thread before
     * presenting to user.
     */
    private List<String> mvpdData;

    /**
     * Dialog for allowing user to select a MVPD from a complete list.
     */
    private AlertDialog dialog;

    /**
     * Every exit, including back, passes through here. The result is RESULT_OK with the provider
     * ID when one was chosen, and RESULT_CANCELED otherwise. setResult must run before
     * super.finish() to reach the caller.
     */
    @Override
    public void finish() {
        if (providerId != null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_EXTRA_PROVIDER_ID, providerId);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        super.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mvpd_preferred_picker);

        Bundle extras = this.getIntent().getExtras();
        final String filename = extras.getString(KEY_EXTRA_MVPDS_DATA);

        // The helper deletes the file once read, so this read happens once per launch. mvpdData is
        // set on the executor thread and is used on the UI thread only after runOnUiThread posts
        // the listener.
        AppContext.getInstance().getExecutor().submit(() -> {
            // Read the serialized MVPDs off the main thread.
            this.mvpdData = AdobePassMvpdHelper.getMvpdDataFromFile(filename, getApplicationContext());
            runOnUiThread(() -> {
                // Only allow user to use "see all" button once the data has been read.
                TextView seeAll = (TextView) findViewById(R.id.see_all_tv_providers);
                seeAll.setOnClickListener(view -> displayMvpdPickerDialog());
            });
        });

        // Preferred MVPDs
        bindPreferredProvider(R.id.mvpd_pref_button_1, PREF_PROVIDER_ID_1);
        bindPreferredProvider(R.id.mvpd_pref_button_2, PREF_PROVIDER_ID_2);
        bindPreferredProvider(R.id.mvpd_pref_button_3, PREF_PROVIDER_ID_3);
        bindPreferredProvider(R.id.mvpd_pref_button_4, PREF_PROVIDER_ID_4);
        bindPreferredProvider(R.id.mvpd_pref_button_5, PREF_PROVIDER_ID_5);
        bindPreferredProvider(R.id.mvpd_pref_button_6, PREF_PROVIDER_ID_6);
        bindPreferredProvider(R.id.mvpd_pref_button_7, PREF_PROVIDER_ID_7);
        bindPreferredProvider(R.id.mvpd_pref_button_8, PREF_PROVIDER_ID_8);
        bindPreferredProvider(R.id.mvpd_pref_button_9, PREF_PROVIDER_ID_9);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the activity's window.
        ContextUtils.dismissDialog(dialog);
        super.onDestroy();
    }

    /**
     * Hook up a preferred service provider to its button click handler (i.e. {@code View.OnClickListener}.)
     *
     * @param buttonResId The resource ID of the button layout that we'll add an on click handler too.
     * @param providerId  The provider ID of the preferred provider that this button corresponds to.
     */
    private void bindPreferredProvider(int buttonResId, String providerId) {
        final View button = this.findViewById(buttonResId);
        // Records the button's provider ID before finish(), which puts it into the result.
        button.setOnClickListener(view -> {
            this.providerId = providerId;
            AdobePassMvpdSelectActivity.this.finish();
        });
    }

    /**
     * Present a searchable list of MVPDs to the user.
     */
    private void displayMvpdPickerDialog() {
        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(this, 16973834);
        dialogBuilder.setTitle(R.string.provider_dialog_title);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.mvpd_picker, null);

        // Parsing runs here, on the UI thread, when the dialog is first built. It can block for up
        // to 5000 ms while waiting for deserialization.
        final MvpdPickerAdapter adapter = new MvpdPickerAdapter(this, R.layout.mvpd_picker_list_item,
                new MvpdDataHandler(mvpdData).getData());
        ((EditText) dialogView.findViewById(R.id.edit_mvpd_id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters the list on every keystroke.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ListView list = (ListView) dialogView.findViewById(R.id.mvpd_list);
        list.setAdapter(adapter);

        dialogBuilder.setView(dialogView);
        // Kept in a field so onDestroy can dismiss it. Each "see all" tap builds a new dialog and
        // replaces the field.
        this.dialog = dialogBuilder.create();

        // Attach onclick handler to each list item, each of which represents an MVPD
        // that the user can select. Clicking an item sets the return providerId var
        // (which the calling activity retrieves upon finish) and exits
        // the activity.
        list.setOnItemClickListener((parent, view, position, id) -> {
            MvpdItem mvpdItem = (MvpdItem) parent.getItemAtPosition(position);
            providerId = mvpdItem.getMvpd().a();
            finish();
        });

        // If the activity is no longer valid, the dialog is built but never shown.
        if (ContextUtils.isActivityValid(this)) {
            dialog.show();
        }
    }

    /**
     * Handles the deserialization (inflation) of Adobe Pass MVPD data that we passed when the
     * activity was created (through the Intent extras).
     */
    static class MvpdDataHandler {
        public final String TAG = MvpdDataHandler.class.getSimpleName();
        private List<String> serializedData;
        private ArrayList<MvpdItem> mvpdList;

        /**
         * Keeps the list as given. Nothing is parsed until getData() is first called.
         */
        public MvpdDataHandler(List<String> mvpds) {
            serializedData = mvpds;
        }

        /**
         * Lazy access to the data.
         *
         * @return the deserialized MVPDs
         */
        public ArrayList<MvpdItem> getData() {
            // Parses only once. Later calls return the same list instance.
            if (mvpdList == null) {
                parse();
            }

            return mvpdList;
        }

        /**
         * Deserialize the MVPDs from string to object representation (and store in the list
         * referenced by {@code mvpdList}.
         */
        private void parse() {
            // Use TreeMap to sort the MVPDs
            final SortedMap<String, Mvpd> mvpds = Collections.synchronizedSortedMap(new TreeMap<String, Mvpd>(String.CASE_INSENSITIVE_ORDER));

            // One count per entry, counted down by each task when it ends. With zero entries
            // the wait returns at once.
            final CountDownLatch latch = new CountDownLatch(serializedData.size());
            for (final String data : serializedData) {
                AppContext.getInstance().getExecutor().submit(() -> {
                    try {
                        // Renames the pool thread that runs the task, and the name stays after the
                        // task ends.
                        Thread.currentThread().setName(TAG);
                        final Mvpd mvpd = Mvpd.a(data);
                        // The map is synchronized because tasks put into it concurrently. Keys
                        // compare case-insensitively, so b() values that differ only in case keep
                        // a single entry, from whichever task puts last.
                        mvpds.put(mvpd.b(), mvpd);
                    } catch (ClassNotFoundException | IOException e) {
                        Logger.builder().tag(TAG).message("deserialization error Getting MVPD.").throwable(e).warn();
                    } finally {
                        latch.countDown();
                    }
                });
            }

            try {
                // Waits at most 5000 ms. On timeout or interrupt, the list is built from the
                // entries already put.
                if (!latch.await(5000, TimeUnit.MILLISECONDS)) {
                    Logger.warn(TAG, "Failed to wait for processing MVPD deserialization, moving on with what we got.");
                }
            } catch (InterruptedException ie) {
                Logger.builder().tag(TAG).message("Interrupted processing MVPD deserialization").throwable(ie).error();
            }

            // This provider is left out of the list.
            mvpds.remove("Time Warner Cable | Spectrum");

            // The list follows map order, which is b() sorted case-insensitively.
            mvpdList = new ArrayList<>();
            synchronized (mvpds) {
                for (Mvpd mvpd : mvpds.values()) {
                    MvpdItem item = new MvpdItem(mvpd);
                    mvpdList.add(item);
                }
            }
        }
    }
}
