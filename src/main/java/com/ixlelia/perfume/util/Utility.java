package com.ixlelia.perfume.util;

import com.ixlelia.perfume.Constants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class Utility {

	/** The text up to a fraction of a second after HH:mm:ss or HH-mm-ss, and the fraction's digits. */
	private static final Pattern SECOND_FRACTION = Pattern.compile("(.*\\d\\d[:-]\\d\\d[:-]\\d\\d\\.)(\\d+)");

	/**
	 * Throwableからスタックトレースを生成する。
	 * @param t
	 * @return
	 */
	public static String toStackTrace(final Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter ps = new PrintWriter(sw);

		t.printStackTrace(ps);

		return sw.toString();
	}

	/**
	 * ある文字列を任意の区切り文字で分割し、それをリストにして返す<br>
	 * xxx:hgoehogaooo,yyy:yagoogkdkds,zzz:fdoasfdodd -> <br>
	 * <i>xxx:hgoehogaooo</i>,<i>yyy:yagoogkdkds</i>,<i>zzz:fdoasfdodd</i> <br>
	 *
	 * @param combinedItems
	 * @param delimiter
	 * @param excludesEmpty
	 * @return List 引数をもとにリストにした配列
	 */
	public static List<String> divide(String combinedItems, String delimiter,
			boolean excludesEmpty) {
		ArrayList<String> list = new ArrayList<String>();
		String[] strItems = combinedItems.split(delimiter);

		for (String item : strItems) {
			// With excludesEmpty false every piece is kept, though still trimmed; the delimiter is
			// a regex, so "." or "|" need escaping.
			if (!excludesEmpty || item != null && !"".equals(item.trim())) {
				list.add(StringUtils.trimToEmpty(item));
			}
		}

		return list;
	}

	/**
	 * リスト内の空白以外の文字列を区切り文字と空白で連結して1つの文字列にする。
	 * @param strList 文字列リスト
	 * @param delimiter 区切り文字
	 * @return 連結された文字列
	 */
	public static String combine(List<String> strList, String delimiter) {
		StringBuilder strBuilder = new StringBuilder();
		if (strList != null) {
			for (String str : strList) {
				// Blank or whitespace-only items are dropped, but kept items are appended
				// untrimmed.
				if (!StringUtils.isEmpty(StringUtils.trimToNull(str))) {
					// Separator goes only between items, e.g. [a, "", b] with "," gives "a, b".
					if (strBuilder.length() != 0) {
						strBuilder.append(delimiter);
						strBuilder.append(" ");
					}
					strBuilder.append(str);
				}
			}
		}
		
		return strBuilder.toString();	
	}

	/**
	 * Date型の文字列を次の形式に整形して返す。</br>
	 *</br>
	 * 処理パターン１：</br>
	 * 01-10-21 ⇒ [yy-MM-dd]</br>
	 * => 2001-10-21</br>
	 * </br>
	 * 処理パターン２：</br>
	 * 2015/05/31 ⇒ [yyyy/MM/dd]</br>
	 * => 2015-05-31</br>
	 */
	public static String convertDate(String src){
		List<String> dateFormatPattern = getDateFormatPattern();
		SimpleDateFormat sdf;
		Date date = null;
		String dest = null;

		// Patterns are tried in order and the first that reads the whole text wins.
		for (String df : dateFormatPattern) {
			date = parseWhole(src, df);
			if(date != null){
				sdf = new SimpleDateFormat(Constants.HYPHONE_YYYYMMDD);
				dest = sdf.format(date);
				break;
			}
		}
		return dest;
	}
	
	/**
	 * Timestamps型の文字列を次の形式に整形して返す</br>
	 *</br>
	 * 12-01-21 11:11:11 ⇒ [yy-MM-dd HH:mm:ss]</br>
	 * => 2012-01-21 11:11:11.000</br>
	 */
	public static String convertTimestamp(String src){
		List<String> timestampFormatPattern = getTimestampFormatPattern();
		SimpleDateFormat sdf;
		Date date = null;
		String dest = null;
		// A fraction after HH:mm:ss or HH-mm-ss is read as a fraction, as the database writes it
		// (".25" is 250 ms), and digits past the milliseconds are cut.
		Matcher fraction = SECOND_FRACTION.matcher(src);
		if(fraction.matches()){
			src = fraction.group(1) + StringUtils.left(StringUtils.rightPad(fraction.group(2), 3, '0'), 3);
		}

		for (String df : timestampFormatPattern) {
			date = parseWhole(src, df);
			if(date != null){
				sdf = new SimpleDateFormat(Constants.HYPHONE_YYYYMMDD_COLON_HHMMSS_DOT_SSS);
				dest = sdf.format(date);
				break;
			}
		}
		return dest;
	}

	/** Parses the whole text strictly by the pattern; null when it does not fit. */
	private static Date parseWhole(String src, String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = sdf.parse(src, pos);
		return pos.getIndex() == src.length() ? date : null;
	}

	public static List<String> getDateFormatPattern(){
		//ハイフンに対するパースフォーマット
		String[] dfParseList = { "-", "/", ".", "" };
		List<String> dfList = new ArrayList<String>();

		for (String dfParse : dfParseList) {
			String df = Constants.HYPHONE_YYMMDD.replace("-", dfParse);
			dfList.add(df);
			// Each separator yields a two-digit-year and a four-digit-year pattern: "-" gives
			// yy-MM-dd and yyyy-MM-dd, "" gives yyMMdd and yyyyMMdd.
			dfList.add(Constants.YEAR_YY + df);
		}
		return dfList;
	}

	public static List<String> getTimestampFormatPattern(){
		List<String> dateList = Utility.getDateFormatPattern();
		List<String> timestampList = new ArrayList<String>();

		for(String dateFormat : dateList){
			String[] dfParseList = { ":", "-", "" };
			for (String dfParse : dfParseList) {
				String df = Constants.COLON_HHMMSS.replace(":", dfParse);
				String dfm = Constants.COLON_HHMMSS_DOT_SSS.replace(":", dfParse);
				// Without a separator the dot before milliseconds is also removed, e.g. HHmmssSSS,
				// and no space joins date and time.
				if("".equals(dfParse)){
					df = df.replace(".", "");
					dfm = dfm.replace(".", "");
				}else{
					df = " " + df;
					dfm = " " + dfm;
				}
				timestampList.add(dateFormat + df);
				// Each date pattern gets six time variants, so 8 date patterns produce 48
				// timestamp patterns.
				timestampList.add(dateFormat + dfm);
			}
		}
		return timestampList;
	}

	/**
	 * 現在日時を文字列で取得します。
	 * @param dtf 文字列のフォーマット
	 * @return 現在日時文字列
	 */
	public static String getNowDateTimeString(String dtf){
		SimpleDateFormat sdf = new SimpleDateFormat(dtf);
		return sdf.format(new Date());
	}

	/**
	 * コレクション内に指定した対象があるかを大文字と小文字を区別せずに判定する
	 * @param c 対象コレクション
	 * @param key 対象文字列
	 * @return コレクション内に対象文字列があるか
	 */
	public static boolean containsIgnoreCase(Collection<String> c, String key) {
		// A null element throws NullPointerException; a null key simply never matches.
		for(String value : c) {
			if(value.equalsIgnoreCase(key)){
				return true;
			}
		}
		return false;
	}
}
