/*
 * Converts database type names and raw values to the Java types used for columns. It returns null
 * for null or empty input and passes through values already of the target type.
 */
package com.ixlelia.perfume.util;

import com.ixlelia.perfume.Constants;
import com.ixlelia.perfume.PerfumeException;
import com.ixlelia.perfume.core.db.DBObjectFactory;
import com.ixlelia.perfume.core.model.ColumnMetaData;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class TypeUtil {

	/**
	 * Loaded once when the class initialises and shared by every lookup.
	 */
	private static Map<String, ColumnMetaData.Types> typeMap = DBObjectFactory.getTypeMap();
	
	/**
	 * データタイプを示す文字列からColumnMetaData.Typesを返します。
	 * 
	 * @param dbTypeName
	 */
	public static ColumnMetaData.Types getSayoColumnType(String dbTypeName) {

		// Exact-key lookup; names not in the map give UNKNOWN rather than null.
		ColumnMetaData.Types t = typeMap.get(dbTypeName);
		if(t == null){
			t = ColumnMetaData.Types.UNKNOWN;
		}
		return t;
	}
	
	
	/**
	 * Dateに変換
	 * @param src
	 * @return
	 */
	public static Date toDate(Object src){
		if(src == null){
			return null;
		}
		
		// A Timestamp is a Date, so it also passes through unchanged.
		if(src instanceof Date){
			return (Date)src;
		}
		
		String str = src.toString();
		if(str.length() == 0){
			return null;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat(Constants.HYPHONE_YYYYMMDD);
		
		try {
			// parse(String) starts at the beginning and need not use the whole text; a failure is
			// wrapped in PerfumeException.
			return sdf.parse(str);
		} catch (ParseException e) {
			throw new PerfumeException(e);
		}
	}
	
	
	/**
	 * Timestampに変換
	 * @param src
	 * @return
	 */
	public static Timestamp toTimestamp(Object src){
		if(src == null){
			return null;
		}
		
		if(src instanceof Timestamp){
			return (Timestamp)src;
		}
		
		String str = src.toString();
		if(str.length() == 0){
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(Constants.HYPHONE_YYYYMMDD_COLON_HHMMSS_DOT_SSS);
		
		try {
			Date date = sdf.parse(str);
			// Keeps the parsed milliseconds.
			return new Timestamp(date.getTime());
		} catch (ParseException e) {
			throw new PerfumeException(e);
		}
	}
	
	
	/**
	 * Longに変換
	 * @param src
	 * @return
	 */
	public static Long toLong(Object src){
		if(src == null) return null;
		if(src instanceof Long) return (Long)src;
		
		String str = src.toString();
		if(str.length() == 0) return null;
		
		// Text that is not a whole number, such as "1.5", throws NumberFormatException unwrapped;
		// an Integer 5 becomes 5L through its text.
		return Long.parseLong(str);
	}
	
	
	/**
	 * BigDecimalに変換
	 * @param src
	 * @return
	 */
	public static BigDecimal toBigDecimal(Object src){
		if(src == null) {
			return null;
		}
		if(src instanceof BigDecimal){
			return (BigDecimal)src;
		}
		
		String str = src.toString();
		if(str.length() == 0){
			return null;
		}
		
		// Bad text throws NumberFormatException unwrapped.
		return new BigDecimal(str);
	}
}
