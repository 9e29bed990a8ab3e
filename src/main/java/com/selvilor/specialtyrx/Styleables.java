/*
 * Pairs integer arrays with index constants. Each constant named with an array's prefix gives a
 * position within that array. For example, ProgressWheel_textSize = 13 selects the last of the
 * fourteen ProgressWheel values, and CustomErrorEditText_errorfontableStyle = 2 selects the third
 * of three.
 */
package com.selvilor.specialtyrx;

public abstract class Styleables {
  public static final int[] CVSTextViewHelveticaNeue = { 0x7f04057c };

  public static final int CVSTextViewHelveticaNeue_typeface = 0;

  public static final int[] CustomErrorEditText = { 0x7f0401e6, 0x7f0401e7, 0x7f0401eb };

  public static final int CustomErrorEditText_errorMessage = 0;

  public static final int CustomErrorEditText_errorMessageColor = 1;

  public static final int CustomErrorEditText_errorfontableStyle = 2;

  /**
   * FontableButton, FontableEditText and FontableTextView each hold the same single value, so
   * index 0 names the same entry in all three arrays.
   */
  public static final int[] FontableButton = { 0x7f04023f };

  public static final int FontableButton_fontableStyle = 0;

  public static final int[] FontableEditText = { 0x7f04023f };

  public static final int FontableEditText_fontableStyle = 0;

  public static final int[] FontableTextView = { 0x7f04023f };

  public static final int FontableTextView_fontableStyle = 0;

  /**
   * The order of values must match the index constants below; inserting or removing a value shifts
   * every later index.
   */
  public static final int[] ProgressWheel = { 0x7f04006b, 0x7f04006c, 0x7f04006d, 0x7f0400e8, 0x7f040161, 0x7f040162, 0x7f040196, 0x7f040416, 0x7f040429, 0x7f04042a, 0x7f040470, 0x7f0404e5, 0x7f040511, 0x7f040523 };

  public static final int ProgressWheel_barColor = 0;

  public static final int ProgressWheel_barLength = 1;

  public static final int ProgressWheel_barWidth = 2;

  public static final int ProgressWheel_circleColor = 3;

  public static final int ProgressWheel_contourColor = 4;

  public static final int ProgressWheel_contourSize = 5;

  public static final int ProgressWheel_delayMillis = 6;

  public static final int ProgressWheel_radius = 7;

  public static final int ProgressWheel_rimColor = 8;

  public static final int ProgressWheel_rimWidth = 9;

  public static final int ProgressWheel_spinSpeed = 10;

  public static final int ProgressWheel_text = 11;

  public static final int ProgressWheel_textColor = 12;

  public static final int ProgressWheel_textSize = 13;
}
