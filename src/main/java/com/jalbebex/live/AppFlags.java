/*
 * Process-wide static flags shared by the startup and main screens; netConfirmed records that the
 * user accepted using mobile data.
 */
package com.jalbebex.live;

public class AppFlags {

    public static boolean netConfirmed = false ;
    public static boolean enabled = true ;
}
