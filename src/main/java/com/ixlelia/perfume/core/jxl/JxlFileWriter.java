/*
 * Lays out table snapshots, or the results of comparing them, on a JExcelApi sheet as a column of
 * blocks. writeOutput prints every row of each table, while writeDiff prints all rows of a matched
 * table but only the changed rows of an unmatched one, tagged INSERT, DELETE or UPDATE. Both start
 * with a version cell at row 0, then write for each table a TABLE head row, a logical-name row, a
 * physical-name row and the data rows, and finish with an END cell. The private helpers write at
 * the shared cursor wSheetRowNum, and only the public methods and writeAllRowMap advance it, so
 * the order of the calls fixes the layout. JXL write errors are rethrown as the unchecked
 * PerfumeException.
 */
package com.ixlelia.perfume.core.jxl;

import com.ixlelia.perfume.Constants;
import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.PerfumeException;
import com.ixlelia.perfume.config.Configuration;
import com.ixlelia.perfume.core.compare.Differential;
import com.ixlelia.perfume.core.compare.Differential.Status;
import com.ixlelia.perfume.core.compare.RowDifferential;
import com.ixlelia.perfume.core.compare.SayoDifferential;
import com.ixlelia.perfume.core.compare.TableDifferential;
import com.ixlelia.perfume.core.model.ColumnMetaData;
import com.ixlelia.perfume.core.model.RowMap;
import com.ixlelia.perfume.core.model.Sayo;
import com.ixlelia.perfume.core.model.Table;
import com.ixlelia.perfume.util.CellFormatUtil;
import com.ixlelia.perfume.util.CellFormatUtil.CellFormats;

import java.util.List;

import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JxlFileWriter {

	Log log = LogFactory.getLog(JxlFileWriter.class);

	private static final String EXCEL_HEAD_TABLE = "TABLE";
	private static final String EXCEL_HEAD_END = "END";
	private static final String EXCEL_HEAD_BLANK = "";

	/**
	 * Row cursor shared by every write method. It starts at 2 because row 0 holds the version
	 * cell, and it is only ever incremented, so a second call on the same instance writes below
	 * the first call's END cell.
	 */
	int wSheetRowNum = 2;

	/**
	 * With one table of three rows, the head lands on row 2, logical names on row 3, physical
	 * names on row 4, data on rows 5 to 7, and END on row 10 after blank rows 8 and 9.
	 */
	public void writeOutput(WritableSheet sheet, Sayo sayo){
		//定義
		List<Table> tableList = sayo.getTables();


		try {
			//出力ヘッダー
			writeVersionCell(sheet);
			
			//Tableループ
			for(Table table :tableList){
				//Table Tag
				writeTableHead(sheet, table);
				//２行分移動
				wSheetRowNum++;
				// The first step leaves a row free just under the head, which writeColumnMetaData
				// fills with logical names at cursor minus one.
				wSheetRowNum++;

				//項目名・項目コメント部取り出し
				List<ColumnMetaData> metaDataList = table.getMetaData();
				List<String> primaryKeys = table.getPrimaryKeys();
				//Table項目名
				writeColumnMetaData(sheet, metaDataList, primaryKeys);
				// Data starts on the row after the physical names.
				wSheetRowNum++;

				//Table項目
				List<RowMap> rowMapList = table.getRows();
				writeAllRowMap(sheet, rowMapList, metaDataList);
				wSheetRowNum++;
				// writeAllRowMap has already moved past the last data row, so these two steps
				// leave two blank rows before the next TABLE head or the END cell.
				wSheetRowNum++;
			}
			//THE END TAG
			CellFormatUtil cfu = new CellFormatUtil();
			WritableCell wc = new Label(0,wSheetRowNum,EXCEL_HEAD_END,
			                                      cfu.createWritableCellFormat(CellFormats.HEADEH));
			sheet.addCell(wc);
		} catch (RowsExceededException e) {
			// Neither JXL exception is declared by this method, so both are wrapped in
			// PerfumeException.
			throw new PerfumeException(e);
		} catch (WriteException e) {
			throw new PerfumeException(e);
		}
	}

	/**
	 * Uses the yang side's metadata and names for every table that yang has, so columns only
	 * present in yin are never shown; a table deleted from yang shows its yin side.
	 */
	public void writeDiff(WritableSheet sheet, SayoDifferential diff){

		//定義
		WritableCell wc = null;
		CellFormatUtil cfu = new CellFormatUtil();
		List<TableDifferential> tDiffList = diff.getDiffList();
		
		try {
			//出力ヘッダー
			writeVersionCell(sheet);
			
			//Table毎ループ
			for(TableDifferential tDiff :tDiffList){
				Table table = tDiff.getYang() != null ? tDiff.getYang() : tDiff.getYin();
				//Table Tag
				writeTableHead(sheet, table);
				//２行分移動
				wSheetRowNum++;
				wSheetRowNum++;

				//項目名・項目コメント部取り出し
				List<ColumnMetaData> metaDataList = table.getMetaData();
				List<String> primaryKeys = table.getPrimaryKeys();
				//Table項目名
				writeColumnMetaData(sheet, metaDataList, primaryKeys);
				wSheetRowNum++;

				//一致している場合は全件出力
				List<RowMap> rowMapList = table.getRows();
				// A matched table is printed as in writeOutput, with 1-based row numbers in column
				// 0 instead of change labels.
				if(tDiff.getStatus().equals(Differential.Status.MATCHED)){
					writeAllRowMap(sheet, rowMapList, metaDataList);
				//不一致の場合は、差分を個別に出力
				}else{
					List<RowDifferential> rDiffList = tDiff.getDiffList();
					//Table項目
					for(int y = 0; y<rDiffList.size(); y++){
						RowDifferential rDiff = rDiffList.get(y);

						// Matched rows are skipped, so an unmatched table shows only its changed
						// rows, without row numbers.
						if(!rDiff.getStatus().equals(Differential.Status.MATCHED)){

							RowMap rowMap = null;
							// A deleted row exists only on the yin side, so its yin values are
							// shown; added and updated rows show the yang values.
							if(rDiff.getStatus().equals(Differential.Status.DELETED)){
								rowMap = rDiff.getYin();
							}else{
								rowMap = rDiff.getYang();
							}
                            
                            // A status other than the three handled here leaves column 0 empty,
                            // though the cell is still formatted.
                            String statusLabel = EXCEL_HEAD_BLANK;
	                    	if(rDiff.getStatus().equals(Differential.Status.ADDED)){
		                    	statusLabel = "INSERT";
		                    } else if(rDiff.getStatus().equals(Differential.Status.DELETED)){
			                    statusLabel = "DELETE";
			                } else if(rDiff.getStatus().equals(Differential.Status.UNMATCHED)){
				            	statusLabel = "UPDATE";
				            }
                            wc = new Label(0, wSheetRowNum, statusLabel,
                                                     cfu.createWritableCellFormat(CellFormats.DIFF_DATA_HEADER));
                            sheet.addCell(wc);
							// writeRowMap highlights only ADDED and DELETED rows; an UPDATE row
							// uses the plain data format, and its changes are marked on the
							// following row.
							writeRowMap(sheet, rowMap, metaDataList, rDiff.getStatus());

							//差分は改行して1行追加
		                    if(rDiff.getStatus().equals(Differential.Status.UNMATCHED)){
								// For an update, a second row holds yin values, but only in
								// columns that are listed in the row's diff list; other cells on
								// that row stay unwritten. If only PRICE differs, with yin 100 and
								// yang 120, the UPDATE row shows 120 and the row below shows 100
								// under PRICE.
								wSheetRowNum++;
								
								//更新データの空欄部
	                            wc = new Label(0, wSheetRowNum, EXCEL_HEAD_BLANK,
	                                                     cfu.createWritableCellFormat(CellFormats.DIFF_DATA_HEADER));
	                            sheet.addCell(wc);

								//差分更新データ出力
                                for(int x = 0;x < metaDataList.size(); x++){

                                    ColumnMetaData metaData = metaDataList.get(x);
                                    String physicalName = metaData.getPhysicalName();

	                                // Membership is an exact, case-sensitive List.contains match
	                                // on physical names.
	                                List<String> cDiffList = rDiff.getDiffList();
	                                if(cDiffList.contains(physicalName)){
	                                    String yinValue = getRowMapValue(rDiff.getYin(), physicalName);
                                        if(yinValue == null){yinValue = Constants.NULL_SYMBOL;}
                                        WritableCellFormat wf = cfu.createWritableCellFormat(CellFormats.DIFF_UPDATE);
	                                    // x+1 keeps each old value under the same column as the
	                                    // row above, because column 0 holds the status label.
	                                    wc = new Label(x+1, wSheetRowNum, yinValue, wf);
	                                    sheet.addCell(wc);
		                            }
								}
							}
							// Moves past the rows written for this difference: one for INSERT or
							// DELETE, two for UPDATE.
							wSheetRowNum++;
						}
					}
		        }
				//２行分移動
				wSheetRowNum++;
				wSheetRowNum++;
			}
			//THE END TAG
			wc = new Label(0,wSheetRowNum,EXCEL_HEAD_END,
                                     cfu.createWritableCellFormat(CellFormats.HEADEH));
            sheet.addCell(wc);
		} catch (RowsExceededException e) {
			throw new PerfumeException(e);
		} catch (WriteException e) {
			throw new PerfumeException(e);
		} catch (Exception e) {
			// This catch also turns runtime exceptions raised while walking the differentials into
			// PerfumeException.
			throw new PerfumeException(e);
		}
	}

	/**
	 * Writes TABLE, the physical name and the logical name into columns 0 to 2 of the cursor row,
	 * and leaves the cursor where it is.
	 */
	private void writeTableHead(WritableSheet sheet, Table table) throws RowsExceededException,
																	 WriteException{

		WritableCell wc;
		CellFormatUtil cfu = new CellFormatUtil();

		//Table Tag
		wc = new Label(0,wSheetRowNum,EXCEL_HEAD_TABLE,
                                 cfu.createWritableCellFormat(CellFormats.TABLE_NAME));
		sheet.addCell(wc);

		//物理名取り出し
		wc = new Label(1,wSheetRowNum,table.getPhysicalName(),
                                 cfu.createWritableCellFormat(CellFormats.TABLE_NAME));
		sheet.addCell(wc);
		//テーブル論理名取り出し
		wc = new Label(2,wSheetRowNum,table.getLogicalName(),
                                 cfu.createWritableCellFormat(CellFormats.TABLE_NAME));
		sheet.addCell(wc);
	}

	/**
	 * Expects the cursor to be on the physical-name row already. It writes logical names one row
	 * above and physical names on the cursor row, both starting at column 1, with empty formatted
	 * corner cells in column 0, and it does not move the cursor.
	 */
	private void writeColumnMetaData(WritableSheet sheet, List<ColumnMetaData> metaDataList,
	                                 List<String> primaryKeys) throws RowsExceededException, WriteException{

		WritableCell wc = null;
        CellFormatUtil cfu = new CellFormatUtil();
        //左上のセル
		wc = new Label(0,wSheetRowNum - 1,EXCEL_HEAD_BLANK,
                                 cfu.createWritableCellFormat(CellFormats.LOGICAL_COLUM_NAME));
        sheet.addCell(wc);
		wc = new Label(0,wSheetRowNum,EXCEL_HEAD_BLANK,
                                 cfu.createWritableCellFormat(CellFormats.PHYSICAL_COLUM_NAME));
        sheet.addCell(wc);
        for(int x = 0;x < metaDataList.size(); x++){

			ColumnMetaData metaData = metaDataList.get(x);

			WritableCellFormat lwcf = cfu.createWritableCellFormat(CellFormats.LOGICAL_COLUM_NAME);
			WritableCellFormat pwcf = cfu.createWritableCellFormat(CellFormats.PHYSICAL_COLUM_NAME);
			
			// Primary-key columns get the PK variants of both formats. The match is exact, unlike
			// the case-insensitive lookup in Table.findColumnMetaData.
			if(primaryKeys.contains(metaData.getPhysicalName())){
				lwcf = cfu.createWritableCellFormat(CellFormats.LOGICAL_COLUM_NAME_PK);
				pwcf = cfu.createWritableCellFormat(CellFormats.PHYSICAL_COLUM_NAME_PK);
			}

            wc = new Label(x+1, wSheetRowNum - 1, metaData.getLogicalName(), lwcf);
	        sheet.addCell(wc);
            wc = new Label(x+1, wSheetRowNum, metaData.getPhysicalName(), pwcf);
            sheet.addCell(wc);
        }
	}

	/**
	 * Numbers the rows from 1 in column 0, so three rows get 1, 2 and 3, and leaves the cursor on
	 * the row after the last one. An empty list writes nothing and leaves the cursor unchanged.
	 */
	private void writeAllRowMap(WritableSheet sheet, List<RowMap> rowMapList,
	                            List<ColumnMetaData> metaDataList) throws RowsExceededException,
                                                                          WriteException{

        CellFormatUtil cfu = new CellFormatUtil();

        //Table項目
		for(int y = 0; y<rowMapList.size(); y++){
			WritableCell wc = new Label(0, wSheetRowNum, Integer.toString(y + 1),
			                                      cfu.createWritableCellFormat(CellFormats.DATA_HEADER));
			sheet.addCell(wc);

			RowMap rowMap = rowMapList.get(y);
			writeRowMap(sheet, rowMap, metaDataList, null);
			//1行ごとに改行
			wSheetRowNum++;
        }
	}

	/**
	 * Writes the values in metadata order into columns 1 onward, without moving the cursor. sts
	 * picks the format: ADDED and DELETED get DIFF_DATA, while null (plain output) and any other
	 * status get DATA.
	 */
	private void writeRowMap(WritableSheet sheet,
	                         RowMap rowMap,
	                         List<ColumnMetaData> metaDataList,
	                         Status sts) throws RowsExceededException,
	                                            WriteException {
		
        CellFormatUtil cfu = new CellFormatUtil();
		WritableCellFormat wf = null;

		if(Status.DELETED.equals(sts)||Status.ADDED.equals(sts)){
			wf = cfu.createWritableCellFormat(CellFormats.DIFF_DATA);
		}else{
			wf = cfu.createWritableCellFormat(CellFormats.DATA);
		}

		for(int x = 0;x < metaDataList.size(); x++){

			ColumnMetaData metaData = metaDataList.get(x);
			String physicalName = metaData.getPhysicalName();

			//データ項目取り出し
			String value = getRowMapValue(rowMap, physicalName);
            if(value == null){value = Constants.NULL_SYMBOL;}

			WritableCell wc = new Label(x+1, wSheetRowNum, value, wf);
			sheet.addCell(wc);
		}
	}

	/**
	 * Returns the value's toString form, or null when the row yields null for that name; callers
	 * replace null with Constants.NULL_SYMBOL.
	 */
	private String getRowMapValue(RowMap rowMap, String physicalName){
		String value = null;
		Object valueSrc = rowMap.get(physicalName);
		if(valueSrc != null){
			value = valueSrc.toString();
		}
		return value;
	}

	/**
	 * Fills cell (0,0) with "version " plus the configured version, or with an empty string when
	 * none is set. It writes at the fixed row 0 and never touches the cursor.
	 */
	private void writeVersionCell(WritableSheet sheet) throws RowsExceededException, WriteException {

		String ver = "";
		Configuration config = Container.getInstance().getConfig();
		if(!StringUtils.isEmpty(config.getVersion())){
			ver = "version " + config.getVersion();
		}
			
        WritableCellFormat wf = new CellFormatUtil().createWritableCellFormat(CellFormats.VERSION);
		WritableCell wc = new Label(0, 0, ver, wf);
        sheet.addCell(wc);
	}

}
