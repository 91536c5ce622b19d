package com.ixlelia.perfume.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 佐代オブジェクト: the tables read from one sheet or from the database.
 */
public class Sayo {

	private List<Table> tables = new ArrayList<Table>();

	public List<Table> getTables() {
		return tables;
	}

	public void addTable(Table table) {
		tables.add(table);
	}

	/**
	 * 全テーブルの行をソートする
	 */
	public void sortAllTableData() {
		// Each table is sorted in place; the order of the tables in the list is kept.
		for (Table table : tables) {
			table.sort();
		}
	}
}
