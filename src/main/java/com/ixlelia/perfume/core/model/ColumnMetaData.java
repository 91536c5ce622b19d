/*
 * Describes one column: its physical and logical names, a data type that defaults to UNKNOWN, and
 * a comparisonTarget flag that defaults to true. isWritableColumn derives from the type whether
 * the column's values should be output.
 */
package com.ixlelia.perfume.core.model;

public class ColumnMetaData {

	//カラム物理名
	private String physicalName;
	//カラム名
	private String logicalName;
	//Typeエニュメ
	public enum Types {
		UNKNOWN,
			DATE,
			CHAR,
			INTEGER,
			DECIMAL,
			BOOLEAN,
			TIMESTAMP,
			CLOB,
			BLOB
			};
	//Type
	private Types type = Types.UNKNOWN;
	//比較対象か
	private boolean comparisonTarget = true;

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

	public Types getType() {
		return type;
	}

	public void setType(Types type) {
		this.type = type;
	}

	public boolean isComparisonTarget() {
		return comparisonTarget;
	}

	public void setComparisonTarget(boolean comparisonTarget) {
		this.comparisonTarget = comparisonTarget;
	}

	/**
	 * 出力対象の項目か判定
	 * @return true/false
	 */
	public boolean isWritableColumn(){
		boolean b = true;
		// Only CLOB and BLOB return false; UNKNOWN and every other type count as writable.
		if(type == Types.CLOB || type == Types.BLOB){
			b = false;
		}
		return b;
	}

	public String toString(){
		return physicalName +
			"(" +  logicalName + ")" +
			" AS " + type;
	}
}
