/*
 * Shows a list of fingerprint devices and returns the one the user taps to the calling activity.
 * onCreate reads a mode extra from the launching intent: one mode value lists every entry of
 * allDevices, and any other lists only fallbackDevices. Each entry becomes a LabeledCount built
 * from the label and its array index, which the adapter displays. onItemClick sends that item's
 * value and count back as RESULT_OK extras and closes. setupToolbar adapts back navigation to
 * whether the theme already supplies an action bar.
 */
package com.dalvetix.emudhraesignaar.views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.adapter.DeviceListAdapter;
import com.dalvetix.emudhraesignaar.adapter.OnItemClickListener;
import com.dalvetix.emudhraesignaar.models.LabeledCount;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.status.StatusValueResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFingerprintDevice extends AppCompatActivity implements OnItemClickListener {

    /**
     * Full label set, listed only when the launch mode matches the value checked in onCreate; each
     * entry's array index is stored alongside it.
     */
    private final String[] allDevices = {
            ReqMeta.xorDecode((Object) ""),
            StatusValueResult.xorDecode(""),
            ReqMeta.xorDecode((Object) ""),
            StatusValueResult.xorDecode(""),
            ReqMeta.xorDecode((Object) ""),
            StatusValueResult.xorDecode(""),
            ReqMeta.xorDecode((Object) ""),
            StatusValueResult.xorDecode(""),
            ReqMeta.xorDecode((Object) ""),
            StatusValueResult.xorDecode(""),
            ReqMeta.xorDecode((Object) "")
    };

    /**
     * Reduced label set, listed for every other mode.
     */
    private final String[] fallbackDevices = {
            StatusValueResult.xorDecode(""),
            ReqMeta.xorDecode((Object) "")
    };

    /**
     * Keeps this default when the launching intent has no extras.
     */
    private String deviceMode = "";
    /**
     * Created in onCreate, and onItemClick reads the tapped row through it, so clicks depend on
     * onCreate having run.
     */
    private DeviceListAdapter adapter;

    @Override
    public void onItemClick(View view, int position) {
        // Looks up the row by adapter position; the item was built in onCreate from a label and
        // its index.
        LabeledCount labeledCount = this.adapter.getItem(position);
        Intent result = new Intent();
        result.putExtra(StatusValueResult.xorDecode(""), labeledCount.getValue());
        result.putExtra(ReqMeta.xorDecode((Object) ""), labeledCount.getCount());

        // The caller receives these extras in its activity result, and finish() ends this screen
        // right after.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric_select_device);
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // A failure while reading extras only shows a toast; deviceMode then keeps its current
        // value.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) deviceMode = extras.getString(StatusValueResult.xorDecode(""));
        } catch (Exception e) {
            Toast.makeText(this, R.string.msg_exception, Toast.LENGTH_SHORT).show();
        }

        // Toolbar setup runs after setContentView because it looks up views in the inflated
        // layout.
        setupToolbar();

        List<LabeledCount> deviceArrayList = new ArrayList<>();

        Map<Integer, String> deviceslist = new HashMap<>();
        // The comparison ignores case; only the matching mode lists allDevices.
        if (deviceMode.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
            for (int i = 0; i < allDevices.length; i++) {
                deviceslist.put(i, allDevices[i]);
                deviceArrayList.add(new LabeledCount(allDevices[i], i));
            }
        } else {
            for (int i = 0; i < fallbackDevices.length; i++) {
                deviceslist.put(i, fallbackDevices[i]);
                deviceArrayList.add(new LabeledCount(fallbackDevices[i], i));
            }
        }


        RecyclerView rv_biodevice = findViewById(R.id.rv_biodevice);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        // The divider takes the layout manager's vertical orientation so separators fall between
        // rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rv_biodevice.getContext(), linearLayoutManager.getOrientation());
        rv_biodevice.addItemDecoration(dividerItemDecoration);

        rv_biodevice.setLayoutManager(linearLayoutManager);
        rv_biodevice.setItemAnimator(new DefaultItemAnimator());
        // The activity is passed both as context and as the OnItemClickListener that receives row
        // taps.
        adapter = new DeviceListAdapter(this, this);
        adapter.addItems(deviceArrayList);
        adapter.notifyDataSetChanged();
        rv_biodevice.setAdapter(adapter);

        rv_biodevice.setVisibility(View.VISIBLE);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the toolbar is the support action bar, its up arrow arrives here as
        // android.R.id.home and is treated as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the toolbar a back arrow in one of two ways, then sets the title text, tints the icon
     * white and sets the status bar colour. If the layout has no toolbar it returns early and none
     * of this happens.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_biometric_device);
        if (toolbar == null) {
            return;
        }

        TypedValue tv = new TypedValue();
        // resolveAttribute reports whether the attribute resolved, and tv.data is then nonzero
        // when the theme's windowActionBar is true.
        boolean actionBarPresent = getTheme().resolveAttribute(androidx.appcompat.R.attr.windowActionBar, tv, true);

        // When the theme already has an action bar, AppCompat refuses setSupportActionBar. So the
        // existing bar is hidden, and the toolbar gets its own navigation listener instead.
        if (actionBarPresent && tv.data != 0) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            applyBackNavigation(toolbar);
        } else {
            // Otherwise the toolbar becomes the action bar and its up arrow routes through
            // onOptionsItemSelected; if this throws, the direct listener is attached instead.
            try {
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            } catch (Exception ignored) {
                applyBackNavigation(toolbar);
            }
        }

        AppCompatTextView tv_title = findViewById(R.id.tv_toolbar_title);
        if (tv_title != null) {
            tv_title.setText(getResources().getString(R.string.title_select_device));
        }

        // Tinting happens only if one of the paths above left an icon on the toolbar.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        TypedValue typedValue = new TypedValue();
        // Uses the theme's statusBarColor when it resolves, otherwise colorPrimaryDark.
        if (getTheme().resolveAttribute(android.R.attr.statusBarColor, typedValue, true)) {
            getWindow().setStatusBarColor(typedValue.data);
        } else {
            getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimaryDark, typedValue, true);
            getWindow().setStatusBarColor(typedValue.data);
        }
    }

    /**
     * Sets the arrow icon and a listener that calls onBackPressed directly, independent of the
     * options menu.
     */
    private void applyBackNavigation(Toolbar toolbar) {
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new DeviceBackClickListener(this));
    }
}
