/*
 * Subclasses the support library FileProvider without adding anything, so the app has its own
 * provider class name.
 */
package com.valmera.andijon_blis;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
