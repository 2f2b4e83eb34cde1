package com.zalmelix.momse2;

public final class Manifest {
  public static final class permission {
    /**
     * The permission name uses the com.zalmelix.mom prefix, not this class's package.
     */
    public static final java.lang.String C2D_MESSAGE="com.zalmelix.mom.permission.C2D_MESSAGE";

    public static final java.lang.String WRITE_EXTERNAL_STORAGE="android.permission.WRITE_EXTERNAL_STORAGE";
  }
}
