package in.torvenor.digiocamerakit;

/** The data-binding variable ids of the module's layouts, written by hand as the build generates none. */
public class BR {
  public static final int _all = 0;
}
