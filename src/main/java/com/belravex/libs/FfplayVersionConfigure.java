/*
 * Holds the fixed version numbers of the Ffplay libraries, which FfplayLibManager reports and
 * passes to the update service through its LibraryConfig.
 */
package com.belravex.libs;

public class FfplayVersionConfigure 
{
  private static final int COMPATIBLE = 7;
  private static final int SDK_VERSION = 101;
  private static final String SDK_VERSION_STR = "1.0.1";
  
  public static int getCompatible()
  {
    return COMPATIBLE;
  }
  
  public static int getSdkversion()
  {
    return SDK_VERSION;
  }
  
  public static String getSdkversionStr()
  {
    return SDK_VERSION_STR;
  }
}
