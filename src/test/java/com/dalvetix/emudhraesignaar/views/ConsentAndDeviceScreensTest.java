/*
 * Robolectric tests for the consent screen, the fingerprint device list, its adapter and the main
 * screen. Each test builds its activity through setup(), which runs it up to resumed. It then
 * clicks views and reads the outcome from the activity and its shadow: whether it is finishing,
 * its result code and its result intent.
 */
package com.dalvetix.emudhraesignaar.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.adapter.DeviceListAdapter;
import com.dalvetix.emudhraesignaar.models.LabeledCount;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndDeviceScreensTest {

    private AadhaarConsent openConsent() {
        // Runs each AsyncTask on the calling thread. This must come before the build, because the
        // screen starts its tasks during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AadhaarConsent consent = Robolectric.buildActivity(AadhaarConsent.class).setup().get();
        // Runs the main-thread work posted meanwhile, such as a task's result delivery, so the
        // screen has finished loading before the checks.
        ShadowLooper.idleMainLooper();
        return consent;
    }

    @Test
    public void consentLoadsItsLanguagesThenAcceptAnswersOk() {
        AadhaarConsent consent = openConsent();
        assertEquals(View.GONE, consent.findViewById(R.id.pb_aadhaar_consent).getVisibility());
        consent.findViewById(R.id.btn_cac_accept_consent).performClick();
        assertTrue(consent.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
    }

    @Test
    public void choosingALanguageShowsItsConsentText() {
        AadhaarConsent consent = openConsent();
        // Sets the language list and the text map through static accessors, then calls the
        // listener directly with position 1, which picks "Hindi" out of the two.
        AadhaarConsent.setLanguages(consent, new String[]{"English", "Hindi"});
        AadhaarConsent.getParams(consent).put("Hindi", "consent text in Hindi");
        new ConsentItemSelectedListener(consent, consent.findViewById(R.id.iv_cac_consent_play_stop))
                .onItemSelected(null, null, 1, 1);
        assertEquals("consent text in Hindi", AadhaarConsent.getContentText(consent).getText().toString());
        assertEquals("Hindi", AadhaarConsent.getResultData(consent));
        assertEquals(0, AadhaarConsent.getSeekBar(consent).getProgress());
    }

    @Test
    public void deviceListAnswersTheChosenDevicesIndex() {
        SelectFingerprintDevice select = Robolectric.buildActivity(SelectFingerprintDevice.class).setup().get();
        RecyclerView list = select.findViewById(R.id.rv_biodevice);
        // A RecyclerView creates view holders only once it is laid out, so without measure and
        // layout findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.getAdapter().getItemCount() > 2);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_bd_item_main).performClick();
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The default of -1 makes a missing extra fail instead of reading as 0.
        assertEquals(2, result.getIntExtra(ReqMeta.xorDecode((Object) ""), -1));
    }

    @Test
    public void addingADeviceReportsOneInsertedRow() {
        DeviceListAdapter adapter = new DeviceListAdapter(RuntimeEnvironment.getApplication(), null);
        List<Integer> inserted = new ArrayList<>();
        // Records the start position of each insertion notice; notifyDataSetChanged would call
        // onChanged instead and leave the list empty.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        adapter.addItem(new LabeledCount("Other device", 0));
        // Expects one insertion, at position 0 of the empty adapter.
        assertEquals(Collections.singletonList(0), inserted);
    }

    @Test
    public void mainActivityShowsItsEmptyScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The one child is the activity's own content view.
        assertEquals(1, content.getChildCount());
    }
}
