// Stand-in for React Native's ReactActivityDelegate: instead of a React root view running the JS bundle, it
// shows a plain root view that names the main component.
package com.facebook.react;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactActivityDelegate {
  private final ReactActivity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  void onCreate() {
    FrameLayout root = new FrameLayout(activity);
    TextView component = new TextView(activity);
    component.setText(mainComponentName);
    component.setGravity(Gravity.CENTER);
    root.addView(component, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    activity.setContentView(root);
  }
}
