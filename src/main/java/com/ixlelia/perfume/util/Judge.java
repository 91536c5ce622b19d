/*
 * Decides whether a table or column is compared by matching it case-insensitively against the
 * exclusion list in the container's event parameters; each check returns false when excluded and
 * true otherwise.
 */
package com.ixlelia.perfume.util;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.EventParameter;
import com.ixlelia.perfume.PerfumeException;

import java.util.List;

public class Judge {

	/**
	 *<pre>
	 * 対象テーブルがNoCompareTableColumnName内の名前に当てはまるテーブルか判定する。
	 * 
	 * NoCompareTableColumnNameにテーブルが含まれるならfalseを、含まれないならtrueを返す。
	 * </pre>
	 * 
	 * @param targetTableName 調べたいテーブルの名前 
	 * @param targetColumnName 調べたいカラムの名前
	 * @return
	 */
	public static boolean includes(final String targetTableName , final String targetColumnName){
		
		EventParameter ep = Container.getInstance().getEventParameter();
		
		List<String> list = ep.getNoCompareTableColumnName();
		
		//比較対象外テーブル名と比較対象外テーブルのカラム名
		final String candidate1 = targetTableName + "." + targetColumnName;
		final String candidate2 = "*." + targetColumnName;
		final String candidate3 = targetTableName + ".*";
		
		// The column is excluded when the list has "table.column", "*.column" or "table.*"; with
		// "EMP.*" listed, table "emp" and any column gives false.
		if( NO != containsCandidateIgnoreCase(list, candidate1) ||
				NO != containsCandidateIgnoreCase(list, candidate2) ||
				NO != containsCandidateIgnoreCase(list, candidate3)){
			return NO;
		}else{
			return YES;
		}
	}
	
	
	/**
	 * 対象テーブル名が比較対象か判定する。
	 * 
	 * @param candidate テーブル名
	 * @return 比較対象外ならfalse、比較対象ならtrue
	 */
	public static boolean includes(final String candidate){
		EventParameter ep = Container.getInstance().getEventParameter();	
		List<String> list = ep.getNoCompareTableColumnName();
		
		// Only a "table.*" entry excludes the whole table; "table.column" entries do not.
		final String target = candidate + ".*";
		if(NO != containsCandidateIgnoreCase(list, target)){
			return NO;
		}else{
			return YES;
		}
	}
	
	
	/**
	 * 与えられた文字列を大文字と小文字を区別せずにListが含むならtrue、含まないならfalseを返す
	 * 
	 * Listに"*.*"が含まれる場合、Exceptionをスローする。
	 * @param list
	 * @param candidate
	 * @return
	 */
	private static boolean containsCandidateIgnoreCase(final List<String> list , final String candidate){
		
		// List.contains is exact and case-sensitive, so only the literal "*.*" is rejected, and it
		// is checked again on every call.
		if(list.contains("*.*")){
			throw new PerfumeException("比較対象外の設定に\"*.*\"は指定できません");
		}
		
		for(String test : list){
			// Null and empty entries are skipped rather than compared.
			if(test == null || test.length() == 0){
				continue;
			}
			
			if(test.equalsIgnoreCase(candidate)){
				return YES;
			}
		}
		
		return NO;

	}

	/**
	 * Named constants for the true and false results.
	 */
	private static final boolean YES = true;
	private static final boolean NO = false;
}
