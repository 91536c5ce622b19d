/*
 * Drives the top-level operations against the shared Container singleton, which holds the
 * configuration, the event parameters, the messages and the event status. write loads tables from
 * the input sheet of the event's spreadsheet file into the database. aquire reads named tables
 * from the database into the output sheet. compare diffs the input and output sheets into the
 * compare sheet, and aquireNdCompare chains aquire and compare. Failures are not thrown: each one
 * records its stack trace as a message and sets the status to ABNORMAL_END, and each method
 * records its finish message in a finally block, so the message appears even on an early return.
 */
package com.ixlelia.perfume.core;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.EventParameter;
import com.ixlelia.perfume.config.Configuration;
import com.ixlelia.perfume.core.compare.Comparator;
import com.ixlelia.perfume.core.compare.SayoDifferential;
import com.ixlelia.perfume.core.db.AbstractTableReader;
import com.ixlelia.perfume.core.db.DBObjectFactory;
import com.ixlelia.perfume.core.db.TableWriter;
import com.ixlelia.perfume.core.jxl.JxlFileController;
import com.ixlelia.perfume.core.model.Sayo;
import com.ixlelia.perfume.core.model.Table;
import com.ixlelia.perfume.util.AutoNumbering;
import com.ixlelia.perfume.util.Utility;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Tyrant {

    Log log = LogFactory.getLog(Tyrant.class);

    public void write(){
        Container.getInstance().insertMessageWithTimestamp("投入処理開始");
        try{
            Configuration config = Container.getInstance().getConfig();
            String inputSheetName = config.getInputSheetName();
            Container container = Container.getInstance();

            EventParameter ep = container.getEventParameter();
            JxlFileController xlsController = new JxlFileController(ep.getFileName());
            
            Sayo sayo = null;
            try{
                // A read failure ends the run at once; the finally block still records the finish
                // message.
                sayo = xlsController.read(inputSheetName);
            }catch(Exception e){
                log.error(Utility.toStackTrace(e));
                container.insertMessage(Utility.toStackTrace(e));
                container.setEventStatus(Container.EventStatus.ABNORMAL_END);
                return;
            }
    
            // The status is shared container state and may already be ABNORMAL_END when this point
            // is reached; if so, nothing is written.
            if(container.getEventStatus()==Container.EventStatus.ABNORMAL_END){
                return;
            }
    
            List<Table> tables = sayo.getTables();
            // An empty sheet counts as a normal end, not an error.
            if(tables==null || tables.size()==0){
                return;
            }
            
            boolean existsNgTable = false;
            // Every table is checked rather than stopping at the first hit, so each NG table gets
            // its own message before the write is refused.
            for(Table table : tables){
                String tableName = table.getPhysicalName();
                if(existsNgTables(tableName)){
                    existsNgTable = true;
                }
            }
            
            // All or nothing: a single NG table means no table is written at all.
            if(!existsNgTable){
                TableWriter tw = new TableWriter();
                for(Table table : tables){
                    try{
                        // A failing table is recorded but the loop goes on with the rest. Later
                        // tables may therefore still be written while the status stays
                        // ABNORMAL_END.
                        tw.write(table);
                    }catch(Exception e){
                        log.error(Utility.toStackTrace(e));
                        container.insertMessage(Utility.toStackTrace(e));
                        container.setEventStatus(Container.EventStatus.ABNORMAL_END);
                    }
                }
            }else{
                container.setEventStatus(Container.EventStatus.ABNORMAL_END);
            }
        }finally{
            Container.getInstance().insertMessageWithTimestamp("投入処理完了");
        }
        return;
    }

    public void aquire(){
        Container.getInstance().insertMessageWithTimestamp("取得処理開始");
        try{

            Configuration config = Container.getInstance().getConfig();
            String outputSheetName = config.getOutputSheetName();
            Container container = Container.getInstance();
            EventParameter ep = container.getEventParameter();

            Sayo sayo = new Sayo();
            // The include list must be non-null, because it is iterated without a check.
            List<String> tableNames = ep.getIncludeTableName();

            // The NG check runs before any database read, so a blocked table prevents all reads.
            if(existsNgTables(tableNames)){
                container.setEventStatus(Container.EventStatus.ABNORMAL_END);
                return;
            }
            
            if(container.getEventStatus()==Container.EventStatus.ABNORMAL_END){
                return;
            }

            for(String tableName : tableNames){
                try{
                    // A new reader is fetched from the factory for each table. Unlike write, the
                    // first read failure aborts the whole acquire, so no file is written.
                    AbstractTableReader tr = DBObjectFactory.getTableReader();
                    Table t = tr.read(tableName);
                    sayo.addTable(t);
                    
                }catch(Exception e){
                    log.error(Utility.toStackTrace(e));
                    container.insertMessage(Utility.toStackTrace(e));
                    container.setEventStatus(Container.EventStatus.ABNORMAL_END);
                    return;
                }
            }
            // Sorting is done before the status check and the file write.
            sayo.sortAllTableData();
            if(container.getEventStatus()!=Container.EventStatus.ABNORMAL_END){
                JxlFileController xlsController = null;
                try{
                    String fileName = ep.getFileName();
                    if(ep.isAutoNumber()){
                        // With auto numbering, the path is replaced by the one
                        // AutoNumbering.getAddMaxNumberFilePath returns, and compare resolves it
                        // again through getMaxNumberFilePath.
                        fileName = AutoNumbering.getAddMaxNumberFilePath(fileName);
                        log.debug("ファイル名を自動採番:" + fileName);
                    }
                    xlsController = new JxlFileController(fileName);
                    xlsController.write(outputSheetName,sayo);
                }catch(Exception e){
                    log.error(Utility.toStackTrace(e));
                    container.insertMessage(Utility.toStackTrace(e));
                    container.setEventStatus(Container.EventStatus.ABNORMAL_END);
                }
            }
        }finally{
            Container.getInstance().insertMessageWithTimestamp("取得処理完了");
        }
        return;
    }

    public void compare(){
        Container.getInstance().insertMessageWithTimestamp("比較処理開始");
        try{

            Configuration config = Container.getInstance().getConfig();

            String inputSheetName = config.getInputSheetName();
            String outputSheetName = config.getOutputSheetName();
            String diffSheetName = config.getCompareSheetName();
            Container container = Container.getInstance();
            EventParameter ep = container.getEventParameter();
            String fileName = ep.getFileName();
            // Only the SELECT_COMPARE action with auto numbering re-resolves the name, so that
            // compare opens the auto-numbered file rather than the base name.
            if(ep.getAct()==EventParameter.ActionPattern.SELECT_COMPARE  && ep.isAutoNumber()){
                fileName = AutoNumbering.getMaxNumberFilePath(fileName);
                log.debug("ファイル名を読み替え:" + fileName);
            }
            JxlFileController xlsController = new JxlFileController(fileName);

            Sayo input = null;
            Sayo output = null; 
            try{
                input = xlsController.read(inputSheetName);
                output = xlsController.read(outputSheetName);
            }catch(Exception e){
                container.insertMessage(Utility.toStackTrace(e));
                container.setEventStatus(Container.EventStatus.ABNORMAL_END);
                return;
            }
            
            input.sortAllTableData();
            output.sortAllTableData();
            
            if(container.getEventStatus()!=Container.EventStatus.ABNORMAL_END){
                
                // The input sheet is yin and the output sheet is yang. Rows only in the output
                // therefore come out ADDED, and rows only in the input come out DELETED.
                Comparator comparator = new Comparator();
                try{
                    SayoDifferential diff = comparator.compare(input,output);
                    xlsController.write(diffSheetName,diff);
                }catch(Exception e){
                    log.error(Utility.toStackTrace(e));
                    container.insertMessage(Utility.toStackTrace(e));
                    container.setEventStatus(Container.EventStatus.ABNORMAL_END);
                }
            }
        }finally{
            Container.getInstance().insertMessageWithTimestamp("比較処理完了");
        }
        return;
    }

    
    public void aquireNdCompare(){
        aquire();
        // compare runs only if aquire ended without ABNORMAL_END; otherwise an interruption
        // message is recorded instead.
        if(Container.getInstance().getEventStatus()!=Container.EventStatus.ABNORMAL_END){
            compare();
        }else{
            Container.getInstance().insertMessageWithTimestamp("取得モードでエラーが発生しているため、処理を中断します。");
        }
    }
   
    // table名のチェックをまとめて行う
    private boolean existsNgTables(List<String> tableNames){
        // Every name is checked even after a hit, so each NG table is reported.
        boolean existsNgTable = false;

        for(String tableName : tableNames){
            if(existsNgTables(tableName)){
                existsNgTable = true;
            }
        }
        return existsNgTable;
    }
    // テーブル名が挿入/取得ＮＧであるかどうかチェック
    private boolean existsNgTables(String tableName){
        boolean existsNgTable = false;
        // A new checker is built on each call, copying the configured NG lists again. The result
        // for an NG table is a message plus true.
        ConfigurationChecker checker = new ConfigurationChecker(Container.getInstance().getConfig());
        if(checker.disconnectTable(tableName)){
            Container.getInstance().insertMessage("接続不可テーブルが含まれています。テーブル名："+tableName);
            existsNgTable = true;
        }
        return existsNgTable;
    }
}
