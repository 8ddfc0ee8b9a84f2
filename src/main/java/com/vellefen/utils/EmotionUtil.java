/*
 * Maps bracketed emoticon codes to drawable resource ids and back, and rewrites text so each known
 * code becomes an img tag. A static initializer fills both maps in one fixed order and then copies
 * the forward map's keys into an array, which callers read through the static getters. The
 * matching pattern is compiled on first use and reused after that.
 */
package com.vellefen.utils;

import com.vellefen.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情图标
 */
public class EmotionUtil {

	/**
	 * Compiled lazily by getEmotionPattern and reused for every later match.
	 */
	private static Pattern emotionPattern;

	/** 表情图片与id映射 键名：表情文字 键值：表情图片id */
	public static final HashMap<String, Integer> emotionToDrawableMap = new LinkedHashMap<String, Integer>();
	/** 表情id与图片映射 键名：表情图片id 键值：表情文字 */
	private static final HashMap<Integer, String> drawableToEmotionMap = new HashMap<Integer, String>();
	/** 表情文本（与HashMap合并） */
	private static final String emotionsArray[];

	static {
		// This sequence is the display order: the forward map is a LinkedHashMap, so emotionsArray
		// lists the codes in exactly this order.
		loadEntry("[呵呵]", R.drawable.smile);
		loadEntry("[嘻嘻]", R.drawable.tooth);
		loadEntry("[哈哈]", R.drawable.laugh);
		loadEntry("[爱你]", R.drawable.love);
		loadEntry("[晕]", R.drawable.dizzy);
		loadEntry("[泪]", R.drawable.sad);
		loadEntry("[馋嘴]", R.drawable.cz_org);
		loadEntry("[抓狂]", R.drawable.crazy);
		loadEntry("[哼]", R.drawable.hate);
		loadEntry("[可爱]", R.drawable.tz_org);
		loadEntry("[怒]", R.drawable.angry);
		loadEntry("[汗]", R.drawable.sweat);
		loadEntry("[困]", R.drawable.sleepy);
		loadEntry("[害羞]", R.drawable.shame_org);
		loadEntry("[睡觉]", R.drawable.sleep_org);
		loadEntry("[钱]", R.drawable.money_org);
		loadEntry("[偷笑]", R.drawable.hei_org);
		loadEntry("[酷]", R.drawable.cool_org);
		loadEntry("[衰]", R.drawable.cry);
		loadEntry("[吃惊]", R.drawable.cj_org);
		loadEntry("[闭嘴]", R.drawable.bz_org);
		loadEntry("[鄙视]", R.drawable.bs2_org);
		loadEntry("[挖鼻屎]", R.drawable.kbs_org);
		loadEntry("[花心]", R.drawable.hs_org);
		loadEntry("[鼓掌]", R.drawable.gz_org);
		loadEntry("[失望]", R.drawable.sw_org);
		loadEntry("[思考]", R.drawable.sk_org);
		loadEntry("[生病]", R.drawable.sb_org);
		loadEntry("[亲亲]", R.drawable.qq_org);
		loadEntry("[怒骂]", R.drawable.nm_org);
		loadEntry("[太开心]", R.drawable.mb_org);
		loadEntry("[懒得理你]", R.drawable.ldln_org);
		loadEntry("[右哼哼]", R.drawable.yhh_org);
		loadEntry("[左哼哼]", R.drawable.zhh_org);
		loadEntry("[嘘]", R.drawable.x_org);
		loadEntry("[委屈]", R.drawable.wq_org);
		loadEntry("[吐]", R.drawable.t_org);
		loadEntry("[可怜]", R.drawable.kl_org);
		loadEntry("[打哈气]", R.drawable.k_org);
		loadEntry("[顶]", R.drawable.d_org);
		loadEntry("[疑问]", R.drawable.yw_org);
		loadEntry("[做鬼脸]", R.drawable.zgl_org);
		loadEntry("[握手]", R.drawable.ws_org);
		loadEntry("[耶]", R.drawable.ye_org);
		loadEntry("[good]", R.drawable.good_org);
		loadEntry("[弱]", R.drawable.sad_org);
		loadEntry("[不要]", R.drawable.no_org);
		loadEntry("[ok]", R.drawable.ok_org);
		loadEntry("[赞]", R.drawable.z2_org);
		loadEntry("[来]", R.drawable.come_org);
		loadEntry("[蛋糕]", R.drawable.cake);
		loadEntry("[心]", R.drawable.heart);
		loadEntry("[伤心]", R.drawable.unheart);
		loadEntry("[钟]", R.drawable.clock_org);
		loadEntry("[猪头]", R.drawable.pig);
		loadEntry("[咖啡]", R.drawable.cafe_org);
		loadEntry("[话筒]", R.drawable.m_org);
		loadEntry("[月亮]", R.drawable.moon);
		loadEntry("[太阳]", R.drawable.sun);
		loadEntry("[干杯]", R.drawable.cheer);

		// Copies the keys in insertion order, one slot per distinct code, so later changes to the
		// map do not reach this array.
		emotionsArray = new String[emotionToDrawableMap.size()];
		int i = 0;
		for (String key : emotionToDrawableMap.keySet()) {
			emotionsArray[i++] = key;
		}
	}

	/**
	 * A repeated code keeps its first resource id in the forward map, while the reverse map is
	 * overwritten on every call, so a resource id shared by two codes maps back to the later code.
	 */
	private static void loadEntry(String emotion, int resId) {
		if (!emotionToDrawableMap.containsKey(emotion)) {
			emotionToDrawableMap.put(emotion, resId);
		}
		drawableToEmotionMap.put(resId, emotion);
	}

	/**
	 * The code must be a known key: the Integer value is unboxed, so an unknown code throws
	 * NullPointerException.
	 */
	public static int getDrawableFromEmontion(String emotion) {
		return emotionToDrawableMap.get(emotion);
	}

	/**
	 * Returns null for a resource id that was not registered above.
	 */
	public static String getEmotionFromDrawable(int drawable) {
		return drawableToEmotionMap.get(drawable);
	}

	public static String[] getEmotionsArray() {
		return emotionsArray;
	}

	/**
	 * Returns the live static map, so changes made through it reach every caller and
	 * getDrawableFromEmontion, but not the array copy.
	 */
	public static HashMap<String, Integer> emotionToDrawableMap() {
		return emotionToDrawableMap;
	}

	/** 微博中显示的表情替换 */
	public static String getEmotionalHTML(String sHTML) {
		// Matches known codes in the text and swaps each one for an img tag carrying its numeric
		// resource id, e.g. "hi[呵呵]" becomes "hi<img src= " plus the smile id plus ">"; unknown
		// bracketed text is left unchanged.
		String htmlText = sHTML;
		Matcher matcher = getEmotionPattern().matcher(htmlText); // 表情正则匹配

		// 处理表情
		int i = htmlText.length();
		// The matcher scans the original string while replace() rewrites every occurrence in the
		// copy at once, so a repeated code is replaced on its first match and its later matches
		// change nothing; the counter caps the loop at the text length plus one.
		while (i-- >= 0 && matcher.find()) {
			if (emotionToDrawableMap.containsKey(matcher.group())) {
				String sym = matcher.group();
				String imgSrc = "<img src= " + emotionToDrawableMap.get(sym)
						+ ">";
				htmlText = htmlText.replace(sym, imgSrc);
			}
		}

		return htmlText;
	}

	/** 匹配方括号中的表情文字 */
	public static Pattern getEmotionPattern() {
		if (emotionPattern == null) {
			// Matches a "[", then one or more non-whitespace characters taken reluctantly up to
			// the first "]": "[a b]" does not match, and "[x][y]" gives two matches.
			emotionPattern = Pattern.compile("\\[(\\S+?)\\]");
		}
		return emotionPattern;
	}

}
