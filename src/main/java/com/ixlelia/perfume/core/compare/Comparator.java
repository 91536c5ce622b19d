/*
 * Builds a tree of differences between two snapshots, yin and yang. Tables are paired by physical
 * name: tables only in yin become DELETED and tables only in yang become ADDED, each with one row
 * differential per row. Paired tables are compared row by row, with rows paired by primary-key
 * values and then compared column by column through DifferentialUtils. Tables and columns that
 * Judge.includes rejects are skipped. After the children are filled in, setupStatus rolls the
 * status up to each parent.
 */
package com.ixlelia.perfume.core.compare;

import com.ixlelia.perfume.core.model.ColumnMetaData;
import com.ixlelia.perfume.core.model.RowMap;
import com.ixlelia.perfume.core.model.Sayo;
import com.ixlelia.perfume.core.model.Table;
import com.ixlelia.perfume.util.Judge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Comparator {
	Log log = LogFactory.getLog(Comparator.class);

    public SayoDifferential compare(Sayo yin, Sayo yang){
        SayoDifferential diff = new SayoDifferential(yin,yang);
        List<Table> tablesYin = yin.getTables();
        List<Table> tablesYang = yang.getTables();
        if(tablesYin!=null){
            for(Table table : tablesYin){
                // コントローラファイルに設定されたテーブルかどうか
                if(!Judge.includes(table.getPhysicalName())){
                    log.debug(table.getPhysicalName() + "をSKIPします");
                    continue;
                }
                // テーブルがSayoに存在するかチェック
                Table tableYang = lookupTable(table,tablesYang);
                
                //　ヒットしなかったとき
                if(tableYang==null){
                    // A table missing from yang is DELETED with every one of its rows, as an added
                    // table below is ADDED with its rows.
                    TableDifferential td = new TableDifferential(table,null);
                    // The status is set explicitly, so setupStatus later leaves it as DELETED.
                    td.setStatus(Differential.Status.DELETED);
                    diff.addDiff(td);
                    for(RowMap rowYin : table.getRows()){
                        RowDifferential rd = new RowDifferential(rowYin,null,table.getMetaData());
                        rd.setStatus(Differential.Status.DELETED);
                        td.addRowDifferential(rd);
                        // Only the yin index is set; yangIndex keeps its default of 0.
                        rd.setYinIndex(rowYin.getIndex());
                    }
                    continue;
                }
                // テーブル中身の比較
                TableDifferential td = compareTable(table, tableYang);
                diff.addDiff(td);
            }
        }
        if(tablesYang!=null){
            // This second pass handles only tables missing from yin, because paired tables were
            // already compared in the first pass.
            for(Table table : tablesYang){
                // コントローラファイルに設定されたテーブルかどうか
                if(!Judge.includes(table.getPhysicalName())){
                    log.debug(table.getPhysicalName() + "をSKIPします");
                    continue;
                }
                // テーブルがSayoに存在するかチェック
                Table tableYin = lookupTable(table,tablesYin);
                if(tableYin==null){            // 追加されたテーブルの処理
                    TableDifferential td = new TableDifferential(null,table);
                    td.setStatus(Differential.Status.ADDED);
                    diff.addDiff(td);
                    List<RowMap> rowsYang = table.getRows();
                    List<ColumnMetaData> metaData = table.getMetaData();
                    for(RowMap rowYang : rowsYang){
                        RowDifferential rd = new RowDifferential(null,rowYang,metaData);
                        rd.setStatus(Differential.Status.ADDED);
                        td.addRowDifferential(rd);
                        rd.setYangIndex(rowYang.getIndex());
                    }
                }
            }
        }
        
        // Rolls up the sheet-level status from the table differentials. For example, one DELETED
        // table among MATCHED ones makes the whole diff UNMATCHED.
        setupStatus(diff,diff.getDiffList());
        return diff;
    }
    

    
    
    /**
     * Compares two tables that share a physical name. Column metadata comes from yang for every
     * row, including DELETED ones. Each yin row is looked up in yang, then each yang row is looked
     * up in yin, so a paired row is compared once and the second pass adds only unpaired yang
     * rows.
     */
    private TableDifferential compareTable(Table yin, Table yang){
        TableDifferential td = new TableDifferential(yin,yang);
        List<ColumnMetaData> metaData = yang.getMetaData();
        
        List<RowMap> rowsYin = yin.getRows();
        
        String tableName = yin.getPhysicalName();
        // 入力側比較
        for(RowMap rowYin : rowsYin){
            // 取得側を比較
            RowMap rowInYang = lookupRow(rowYin,yang);
            if(rowInYang==null){ // 削除された場合
                RowDifferential rd = new RowDifferential(rowYin,null,metaData);
                rd.setStatus(Differential.Status.DELETED);
                td.addRowDifferential(rd);
                rd.setYinIndex(rowYin.getIndex());
            }else{
                // 中身の比較
                RowDifferential rd = compareRow(tableName,rowYin,rowInYang,metaData);
                td.addRowDifferential(rd);
                rd.setYinIndex(rowYin.getIndex());    
                rd.setYangIndex(rowInYang.getIndex());    
            }
        }
        
        // 取得側の行を比較
        List<RowMap> rowsYang = yang.getRows();
        for(RowMap rowYang : rowsYang){
            // The keys here are yin's primary keys, so the two passes agree only when both sides
            // declare the same keys.
            RowMap rowYin = lookupRow(rowYang,yin);
            if(rowYin==null){ // 追加された場合
                // 追加されたのみ。それ以外その行の状況は何も不明
                RowDifferential rd = new RowDifferential(null,rowYang,metaData);
                rd.setStatus(Differential.Status.ADDED);
                td.addRowDifferential(rd);
                rd.setYangIndex(rowYang.getIndex());
            }
        }
        setupStatus(td,td.getDiffList());
        return td;
    }
    
    // 行中身の一致不一致比較処理
    private RowDifferential compareRow(String tableName,RowMap yin, RowMap yang,List<ColumnMetaData> metaData){
        // Paired rows are built without metadata, unlike ADDED and DELETED rows. diffList collects
        // only UNMATCHED column names, so SKIPPED columns neither count nor appear in it.
        RowDifferential rd = new RowDifferential(yin,yang);
        for(ColumnMetaData cmd : metaData){
            String columnName = cmd.getPhysicalName();
            // コントローラファイルに設定されたカラムかどうか
            if(!Judge.includes(tableName,columnName)){
                log.debug(tableName+"."+columnName + "をSKIPします");
                continue;
            }
            Object yinValue = yin.get(columnName);
            Object yangValue = yang.get(columnName);
            //　カラム値の一致比較
            Differential.Status result = DifferentialUtils.compareColumn(cmd,yinValue,yangValue);
            if(result == Differential.Status.UNMATCHED){
                rd.addDiffList(cmd.getPhysicalName());
            }
        }
        // Example: if column X differs and column Y is equal, diffList is [X] and the row is
        // UNMATCHED. With no differing column the list stays null and the row is MATCHED.
        if(rd.getDiffList()!=null && rd.getDiffList().size()!=0){
            rd.setStatus(Differential.Status.UNMATCHED);
        }else{
            rd.setStatus(Differential.Status.MATCHED);
        }
        return rd;
    }

    
    
    
    /**
     * Pairs tables by physical name only, case-sensitively. A table with a null name never
     * matches, and a null table or a null list yields null.
     */
    private Table lookupTable(Table t, List<Table> list){
        // テーブル名のみをキーとして比較する
        Iterator<Table> it = null;
        if((t != null) && (list != null)){
            it = list.iterator();
            while(it.hasNext()){
                Table tableInList = it.next();
                if((t.getPhysicalName() == null) || (tableInList.getPhysicalName() == null)){
                    continue;
                }
                if(t.getPhysicalName().equals(tableInList.getPhysicalName())){
                    return tableInList;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the first row of table whose primary-key values all equal the row's values, compared
     * with equals. With no primary keys, matches of 0 equals the size of 0, so the first row is
     * returned, or null when the table has no rows. Each key value of the searched rows must be
     * non-null, because equals is called on it.
     */
    private RowMap lookupRow(RowMap row, Table table){
        List<String> keyNames = table.getPrimaryKeys();
        List<Object> keyValues = new ArrayList<Object>();
        for(String keyName : keyNames){
            keyValues.add(row.get(keyName));
        }
        
        List<RowMap> rows = table.getRows(); 
        for(RowMap rowInTable : rows){
            int matches = 0;
            for(int i=0;i<keyNames.size(); i++){
                String keyName = keyNames.get(i);
                Object o = rowInTable.get(keyName);
                if(o.equals(keyValues.get(i))){
                    matches++;
                }
            }
            if(matches==keyNames.size()){
                return rowInTable;
            }
        }
        return null;
    }
    
    // リスト内のステータスから、上位ノードのステータスを設定する
    private void setupStatus(Differential parent, List<?> children){
        // Only a node still UNDETECTED is rolled up, so explicit ADDED and DELETED statuses are
        // kept. The node starts as MATCHED and turns UNMATCHED if any child is ADDED, DELETED or
        // UNMATCHED; SKIPPED and UNDETECTED children are ignored.
        if(parent.getStatus()==Differential.Status.UNDETECTED){
            parent.setStatus(Differential.Status.MATCHED);
            if(children!=null){
                for(int i=0;i<children.size();i++){
                    Differential child = (Differential)children.get(i);
                    if(child.getStatus()!=Differential.Status.SKIPPED &&
                       child.getStatus()!=Differential.Status.MATCHED &&
                       child.getStatus()!=Differential.Status.UNDETECTED){
                        parent.setStatus(Differential.Status.UNMATCHED);
                    }
                }
            }
        }
    }

}
