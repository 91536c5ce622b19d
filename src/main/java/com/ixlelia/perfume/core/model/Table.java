/*
 * Holds one database table's names, column metadata, rows and two key lists, and can sort its rows
 * in place. sort builds an inner RowComparator keyed by sortIndex, or by primaryKeys when
 * sortIndex is null or empty. The comparator reads each key column's type back through
 * findColumnMetaData to choose between numeric and text order. The setters store the lists exactly
 * as given, so sort reorders the caller's rows list.
 */
package com.ixlelia.perfume.core.model;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Table {

	private String physicalName;
	private String logicalName;
	private List<RowMap> rows;
	private List<ColumnMetaData> metaData;
	private List<String> sortIndex;
	private List<String> primaryKeys;

	public String getPhysicalName() {
		return physicalName;
	}

	public void setPhysicalName(String physicalName) {
		this.physicalName = physicalName;
	}

	public String getLogicalName() {
		return logicalName;
	}

	public void setLogicalName(String logicalName) {
		this.logicalName = logicalName;
	}

	public List<RowMap> getRows() {
		return rows;
	}

	public void setRows(List<RowMap> rows) {
		this.rows = rows;
	}

	public List<ColumnMetaData> getMetaData() {
		return metaData;
	}

	public void setMetaData(List<ColumnMetaData> metaData) {
		this.metaData = metaData;
	}

	public List<String> getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(List<String> sortIndex) {
		this.sortIndex = sortIndex;
	}

	public List<String> getPrimaryKeys() {
		return primaryKeys;
	}

	public void setPrimaryKeys(List<String> primaryKeys) {
		this.primaryKeys = primaryKeys;
	}

	public String toString(){

		StringBuffer sb = new StringBuffer();

		sb.append(getClass().getName());
		sb.append(" ");
		sb.append(logicalName);
		sb.append("(");
		sb.append(physicalName);
		sb.append(") sortIndex:");
		sb.append(sortIndex);
		sb.append(" primaryKeys:");
		sb.append(primaryKeys);
		sb.append(" ");
		sb.append(getMetaData());
		sb.append(" ");
		sb.append(getRows());
		return sb.toString();
	}

	/**
	 * ColumnMetaDataをPhysicalNameから取得
	 */
	public ColumnMetaData findColumnMetaData(String physicalName){

		// Returns null when there is no metadata or no match. Names are compared
		// case-insensitively, and the first match wins.
		if(metaData == null || metaData.size() == 0){return null;}
		for(ColumnMetaData cmd : metaData){
			if(physicalName.equalsIgnoreCase(cmd.getPhysicalName())){
				return cmd;
			}
		}
		return null;
	}

	/**
	 * Collections.sort is stable, so rows that tie on every key keep their incoming order. With no
	 * keys at all, every pair of non-null rows ties and the order is unchanged. Returns this so
	 * calls can be chained.
	 */
	public Table sort(){

		RowComparator comparator = new RowComparator();
		comparator.setColumnMetaData(metaData);
		if(sortIndex != null && sortIndex.size() > 0){
			comparator.setSortIndex(sortIndex);
		}else{
			comparator.setSortIndex(primaryKeys);
		}
		Collections.sort(rows, comparator);
		return this;
	}

	/**
	 * Non-static so that compare can call the enclosing table's findColumnMetaData.
	 */
	class RowComparator implements Comparator<RowMap>{

		List<String> indexes;
		List<ColumnMetaData> metaDatas;

		void setSortIndex(List<String> indexes){
			this.indexes = indexes;
		}

		void setColumnMetaData(List<ColumnMetaData> metaDatas){
			this.metaDatas = metaDatas;
		}

		public int compare(RowMap o1, RowMap o2) {
			// A null row sorts before a non-null one.
			if(o1 == null ) {return -1;}
			if(o2 == null ) {return 1;}

			if(indexes == null || indexes.size() < 1){
				return 0;
			}

			for(int i=0;i < indexes.size(); i++){

				String index = indexes.get(i);
				Object o1value = o1.get(index);
				Object o2value = o2.get(index);

				// Keys are compared in order, and the next key decides only on a tie. A null value
				// sorts before any non-null value, and two nulls tie.
				if(o1value == null && o2value == null){continue;}
				if(o1value == null){return -1;}
				if(o2value == null){return 1;}
				// Only String values are compared; values of any other class count as a tie on
				// that key.
				if(o1value instanceof String){
					String s1 = (String)o1value;
					String s2 = (String)o2value;
					//ソートキーに対応する項目の型
					ColumnMetaData cmd = findColumnMetaData(index);
                    
                    ColumnMetaData.Types type = cmd == null ? null : cmd.getType();
                    // Numeric columns are compared as BigDecimal, so "9" sorts before "10", where
                    // text order would put "10" first, and "1.0" ties with "1". A key with no
                    // metadata falls back to text order.
                    if(type == ColumnMetaData.Types.DECIMAL || type == ColumnMetaData.Types.INTEGER){
	                    BigDecimal bd1 = new BigDecimal(s1);
	                    BigDecimal bd2 = new BigDecimal(s2);
                        int bdResult = bd1.compareTo(bd2);
                        if(bdResult != 0){
	                        return bdResult;
	                    }
	                }else{
		                int strResult = s1.compareTo(s2);
                        if(strResult != 0){
							return strResult;
                        }
	                }

				}
			}
			return 0;
		}
	}
}
