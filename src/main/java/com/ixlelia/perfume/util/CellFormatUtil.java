/*
 * Builds jxl cell formats for the kinds of cells the Excel output writes, one per CellFormats
 * value. The constructor picks the font face once: the configured Excel font when it is set,
 * otherwise the default. Every format built afterwards uses that face at size 9 with its own new
 * WritableFont. Callers create an instance and then request formats by kind. Each request returns
 * a fresh WritableCellFormat, and a jxl WriteException is rethrown as PerfumeException.
 */
package com.ixlelia.perfume.util;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.PerfumeException;
import com.ixlelia.perfume.config.Configuration;

import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WriteException;

import org.apache.commons.lang.StringUtils;

public class CellFormatUtil {
	/**
	 * Static, so a configured font written by one constructor stays in place for every later
	 * instance, even one whose configuration has no font.
	 */
	private static String fontName = "ＭＳ ゴシック";
	/**
	 * Face resolved in the constructor and shared by every format this instance builds.
	 */
	private WritableFont.FontName font = null;
	/**
	 * Holds the font of the most recent format; each builder overwrites it before use.
	 */
	WritableFont wf = null;
	private static final int FONT_SIZE = 9;

	/**
	 * 定義済みセルフォーマット
	 */
	public enum CellFormats {
		HEADEH,						     //ヘッダフォーマット
		TABLE_NAME,                      //テーブル名フォーマット
		LOGICAL_COLUM_NAME,              //論理カラム名フォーマット
		LOGICAL_COLUM_NAME_PK,           //論理カラム名(PK項目)フォーマット
		PHYSICAL_COLUM_NAME,             //物理カラム名フォーマット
		PHYSICAL_COLUM_NAME_PK,          //物理カラム名(PK項目)フォーマット
		DATA_HEADER,                     //データヘッダフォーマット
		DATA,                            //データフォーマット
		VERSION,                         //バージョンフォーマット
		DIFF_DATA_HEADER,                //データヘッダ（差分）フォーマット
		DIFF_DATA,                       //データ（差分）フォーマット
		DIFF_UPDATE			             //更新箇所フォーマット
	}



	public CellFormatUtil(){
		Configuration config = Container.getInstance().getConfig();
		// An empty or null configured font leaves the current fontName in use.
		if (!StringUtils.isEmpty(config.getExcelFont())) {
			fontName = config.getExcelFont();
		}
		font = WritableFont.createFont(fontName);

	}

	/**
	 * Excelのセルフォーマットを生成する
	 * @param cf セルフォーマット種別
	 * @return WritableCellFormat
	 */
	public WritableCellFormat createWritableCellFormat(CellFormats cf){
		// Returned unstyled when a kind has no case below.
		WritableCellFormat wcf = new WritableCellFormat();

		try {
			switch (cf) {
			case HEADEH:
				wcf = createHeaderWCF();
				break;
			case TABLE_NAME:
				wcf = createTableNameWCF();
				break;
			case LOGICAL_COLUM_NAME:
				wcf = createLogicalColumnNameWCF();
				break;
			case LOGICAL_COLUM_NAME_PK:
				wcf = createLogicalColumnNamePkWCF();
				break;
			case PHYSICAL_COLUM_NAME:
				wcf = createPhysicalColumnNameWCF();
				break;
			case PHYSICAL_COLUM_NAME_PK:
				wcf = createPhysicalColumnNamePkWCF();
				break;
			case DATA_HEADER:
				wcf = createDataHeaderWCF();
				break;
			case DATA:
				wcf = createDataWCF();
				break;
			case VERSION:
				wcf = createVersionWCF();
				break;
			case DIFF_DATA_HEADER:
				wcf = createDiffDataHeaderWCF();
				break;
			case DIFF_DATA:
				wcf = createDiffDataWCF();
				break;
			case DIFF_UPDATE:
				wcf = createDiffUpdateWCF();
				break;
			default:
				break;

			}
			return wcf;

		} catch (WriteException e) {
			// Wrapped so callers need not handle the checked jxl exception.
			throw new PerfumeException(e);
		}


	}

	/**
	 * Bold, with no border or background.
	 */
	private WritableCellFormat createHeaderWCF() throws WriteException {
		wf = new WritableFont(font, FONT_SIZE);
		wf.setBoldStyle(WritableFont.BOLD);
		return new WritableCellFormat(wf);

	}

	/**
	 * Plain font only, with no background or border.
	 */
	private WritableCellFormat createTableNameWCF() {
		wf = new WritableFont(font, FONT_SIZE);
		return new WritableCellFormat(wf);

	}

	private WritableCellFormat createLogicalColumnNameWCF() throws WriteException {
		wf = new WritableFont(font, FONT_SIZE);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setBackground(Colour.TURQUOISE);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;
	}

	/**
	 * Same turquoise box as the logical column name, with a bold red font marking primary-key
	 * columns.
	 */
	private WritableCellFormat createLogicalColumnNamePkWCF() throws WriteException {
		wf = new WritableFont(font, FONT_SIZE);
		wf.setBoldStyle(WritableFont.BOLD);
		wf.setColour(Colour.RED);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setBackground(Colour.TURQUOISE);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;
	}

	private WritableCellFormat createPhysicalColumnNameWCF() throws WriteException {
		wf = new WritableFont(font, FONT_SIZE);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setBackground(Colour.LIGHT_GREEN);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;
	}

	/**
	 * Green counterpart of the primary-key logical column format: bold red font on light green.
	 */
	private WritableCellFormat createPhysicalColumnNamePkWCF() throws WriteException {
		wf = new WritableFont(font, FONT_SIZE);
		wf.setBoldStyle(WritableFont.BOLD);
		wf.setColour(Colour.RED);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setBackground(Colour.LIGHT_GREEN);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;
	}

	private WritableCellFormat createDataHeaderWCF() throws WriteException {
		wf = new WritableFont(font, FONT_SIZE);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setBackground(Colour.GRAY_25);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;
	}

	private WritableCellFormat createDataWCF() throws WriteException {
		wf = new WritableFont(font, FONT_SIZE);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;
	}
	
	/**
	 * White text with no border or background.
	 */
	private WritableCellFormat createVersionWCF() throws WriteException {
		wf = new WritableFont(font, FONT_SIZE);
		wf.setColour(Colour.WHITE);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		return wcf;
	}

	/**
	 * Diff formats share the thin border of the data formats and differ by background: pink for
	 * headers, rose for data, yellow for updated cells.
	 */
	private WritableCellFormat createDiffDataHeaderWCF() throws WriteException {
		wf = new WritableFont(font, FONT_SIZE);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setBackground(Colour.PINK);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;
	}

	private WritableCellFormat createDiffDataWCF() throws WriteException {
		wf = new WritableFont(font, FONT_SIZE);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setBackground(Colour.ROSE);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;
		
	}

	private WritableCellFormat createDiffUpdateWCF() throws WriteException {
		wf = new WritableFont(font, FONT_SIZE);
		WritableCellFormat wcf = new WritableCellFormat(wf);
		wcf.setBackground(Colour.YELLOW);
		wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
		return wcf;		
	}
}
