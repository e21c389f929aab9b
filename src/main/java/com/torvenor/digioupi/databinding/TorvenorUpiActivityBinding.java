package com.torvenor.digioupi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import androidx.viewbinding.ViewBinding;
import com.torvenor.digioupi.R;

/**
 * The view binding of layout torvenor_upi_activity, written by hand as the build generates none.
 */
public final class TorvenorUpiActivityBinding implements ViewBinding {
    private final View rootView;

    private TorvenorUpiActivityBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static TorvenorUpiActivityBinding inflate(LayoutInflater inflater) {
        return new TorvenorUpiActivityBinding(inflater.inflate(R.layout.torvenor_upi_activity, null, false));
    }
}
