// Stand-in for React Native's generated PackageList: the autolinked native packages; this project links none.
package com.facebook.react;

import android.app.Application;
import java.util.ArrayList;
import java.util.List;

public class PackageList {
  private final Application application;

  public PackageList(Application application) {
    this.application = application;
  }

  public List<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
