/*
 * Holds shared, static font sizes for the medium setting and an offset that SetFont derives from
 * the chosen size level.
 */
package com.vellefen.font;

public class FontConfig {

	// 定义字体大小的变量类型
	public static final int FONT_NORMAL = 1; // 中
	public static final int FONT_SMALL = 0; // 小
	public static final int FONT_LAGER = 2; // 大
	public static final int FONT_LARGEST = 3; // 最大

	// 定义所有字体在中号时的大小
	public static float Font_User_Screen_Name_Value = 16;
	public static float Font_State_Content_Value = 16;
	public static float Font_User_Verified_Value = 16;
	public static float Font_State_Retweeted_Content_Value = 14;
	
	/**
	 * Starts at 0, which equals FONT_SMALL, until SetFont is first called.
	 */
	public static int fontType;
	public static int lastFontType = FONT_NORMAL; // 中号
	public static float fontChangeValue = 0; // 字体大小变化数值

	public static void SetFont(int type) {
		// Reset first so FONT_NORMAL or any unlisted value leaves an offset of 0; FONT_SMALL gives
		// -2 and FONT_LARGEST gives 2.
		fontChangeValue = 0; // 字体大小变化数值
		fontType = type;
		if (fontType == FONT_SMALL) {
			fontChangeValue = -2;
		} else if (fontType == FONT_LAGER) {
			fontChangeValue = 1;
		} else if (fontType == FONT_LARGEST) {
			fontChangeValue = 2;
		}
	}  
}
