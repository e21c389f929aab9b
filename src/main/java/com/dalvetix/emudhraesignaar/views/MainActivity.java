/*
 * Entry activity that only turns on edge-to-edge drawing and sets its layout; it holds no state
 * and wires no listeners.
 */
package com.dalvetix.emudhraesignaar.views;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvetix.emudhraesignaar.R;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
    }
}
