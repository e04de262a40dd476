/*
 * Mutable blur settings for ZuiBlur's mask methods; every field defaults to zero.
 */
package com.syteza.utils;

public class ZuiBlurParams
{
  public static final int BLUR_TYPE_GAUSSIAN = 0;
  public int blurRadius = 0;
  public int blurType = 0;
  public int maskColor = 0;
}
