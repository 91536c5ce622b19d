/*
 * Reads and writes one Excel workbook through JExcelApi (jxl), at a path given to a constructor or
 * setFileName. read checks that the file exists, opens it read-only, finds the named sheet and
 * hands it to JxlFileReader.readInput, closing the workbook afterwards. Both write methods first
 * get a writable workbook from getWritableWorkbook. That method copies an existing file and drops
 * any sheet of the same name, or starts a new workbook with Japanese settings, then inserts an
 * empty sheet. The methods then fill that sheet through JxlFileWriter and write and close the
 * workbook in finally. Library failures are rethrown as PerfumeException.
 */
package com.ixlelia.perfume.core.jxl;

import com.ixlelia.perfume.PerfumeException;
import com.ixlelia.perfume.core.compare.SayoDifferential;
import com.ixlelia.perfume.core.model.Sayo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Jxlに関するコントローラクラスです。
 */
public class JxlFileController {

    private Log log = LogFactory.getLog(JxlFileController.class);
    private String path;
    private String fileName;
    /**
     * The only path the read and write code uses; path and fileName are kept only by the
     * two-argument setter.
     */
    private String fullPath;


    /**
     * ファイルを読み込む、もしくは書き込むかを判別する。
     */
    private enum ExcelFileOpenMode {
        /**
         * READ_WRITE adds a writability check in readExcel; READ_ONLY skips it.
         */
        READ_ONLY, READ_WRITE
    }


    /**
     * コンストラクタ
     * @param fullPath Excel仕様書のフルパス
     */
    public JxlFileController(String fullPath) {
        this.setFileName(fullPath);
    }

    /**
     * コンストラクタ
     * @param path Excel仕様書のファイルパス
     * @param fileName Excel仕様書のファイル名
     */
    public JxlFileController(String path, String fileName) {
        this.setFileName(path, fileName);
    }

    /**
     * Replaces only fullPath, so path and fileName keep whatever an earlier two-argument call set.
     */
    public void setFileName(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setFileName(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
        // For example, "/work" and "spec.xls" give "/work/spec.xls" where the separator is '/'.
        this.fullPath = this.path + File.separatorChar + this.fileName;
    }

    /**
     * 佐代オブジェクトをExcel仕様書に書き出す。
     *
     * @param sheetName シート名
     * @param sayo 佐代オブジェクト
     */
    public void write(String sheetName, Sayo sayo) {

        WritableWorkbook workbook = null;

        try {
            // false places the new sheet at index 2 (see getWritableWorkbook).
            workbook = this.getWritableWorkbook(sheetName, false);
            WritableSheet sheet = workbook.getSheet(sheetName);
            JxlFileWriter jfw = new JxlFileWriter();
            jfw.writeOutput(sheet, sayo);
        } catch (IOException e) {
            throw new PerfumeException(e);
        } catch (Exception e) {
            throw new PerfumeException(e);
        } finally {
            // Writing happens in finally so that whatever the writer put into the sheet before an
            // exception is still saved; close sits in an inner finally so it runs even when write
            // fails.
            if (workbook != null) {
                try {
                    try {
                        workbook.write();
                    } finally {
                        workbook.close();
                    }
                } catch (WriteException e) {
                    throw new PerfumeException(e);
                } catch (IOException e) {
                    throw new PerfumeException(e);
                }
            }
        }
    }

    /**
     * 差分情報をExcel仕様書に書き出す。
     *
     * @param sheetName シート名
     * @param diff 差分情報
     */
    public void write(String sheetName, SayoDifferential diff) {

        WritableWorkbook workbook = null;

        try {
            // true places the difference sheet at index 3, one after the position used for a Sayo
            // sheet.
            workbook = this.getWritableWorkbook(sheetName, true);
            WritableSheet sheet = workbook.getSheet(sheetName);
            JxlFileWriter jfw = new JxlFileWriter();
            jfw.writeDiff(sheet, diff);

        } catch (IOException e) {
            throw new PerfumeException(e);
        } catch (Exception e) {
            throw new PerfumeException(e);
        } finally {
            if (workbook != null) {
                try {
                    try {
                        workbook.write();
                    } finally {
                        workbook.close();
                    }
                } catch (WriteException e) {
                    throw new PerfumeException(e);
                } catch (IOException e) {
                    throw new PerfumeException(e);
                }
            }
        }
    }

    /**
     * Excel仕様書からデータを読み取り、佐代オブジェクトを返す。
     *
     * @param sheetName シート名
     * @return 佐代オブジェクト
     */
    public Sayo read(String sheetName) {

        Sayo sayo = null;
        Sheet sheet = null;

        //ファイル存在チェック
        File jxlFile = new File(this.fullPath);
        // Checked before opening so that a missing file gets its own message instead of a jxl I/O
        // error.
        if (jxlFile.exists() == false) {
            throw new PerfumeException("ファイル[" + this.fullPath + "]が存在しません。");
        }

        Workbook workbook = this.readExcel(ExcelFileOpenMode.READ_ONLY);
        if (workbook == null) {
            throw new PerfumeException("読み込み失敗");
        }
        sheet = workbook.getSheet(sheetName);
        if (sheet == null) {
            // Closed here because the finally below only covers the reading step.
            workbook.close();
            throw new PerfumeException(sheetName + "シートが存在しません。");
        }

        try {
            JxlFileReader jfr = new JxlFileReader();
            sayo = jfr.readInput(sheet);
        } finally {
            // Closed after reading; if the file check above throws, nothing is open yet, and a
            // missing sheet closes the workbook before it throws.
            workbook.close();
        }
        return sayo;
    }


    private WorkbookSettings getWorkbookSettings() {

        WorkbookSettings settings = new WorkbookSettings();
        // The workbook uses the ja_JP locale and Windows-31J text encoding, and GC is disabled so
        // jxl does not call the garbage collector itself.
        settings.setLocale(new Locale("ja", "JP"));
        settings.setEncoding("Windows-31J");
        settings.setGCDisabled(true);

        return settings;
    }

    /**
     * Excelファイルからデータを取り出す。
     */
    private Workbook readExcel(ExcelFileOpenMode mode) {

        //ファイルチェック
        File jxlFile = new File(this.fullPath);

        // Only write mode treats a file that cannot be written as open elsewhere; read mode reads
        // a read-only file as it is.
        if (mode.equals(ExcelFileOpenMode.READ_WRITE)) {
            // In write mode, a file that cannot be written is reported as being open elsewhere.
            if (jxlFile.canWrite() == false) {
                throw new PerfumeException("ファイルが開かれている。");
            }
        }
        if (jxlFile.isDirectory()) {
            throw new PerfumeException("ファイル名にディレクトリが指定されています。ファイルを指定してください");
        }

        Workbook workbook = null;

        try {
            workbook = Workbook.getWorkbook(jxlFile);
        } catch (IOException ioe) {
            throw new PerfumeException(ioe);
        } catch (BiffException biffe) {
            // A BiffException means the file is not in Excel format; only this message is passed
            // on, not the exception.
            throw new PerfumeException("Excelフォーマットではないファイルが指定されています。Excelフォーマットのファイルを指定してください");
        }
        return workbook;
    }

    private WritableWorkbook getWritableWorkbook(String sheetName, boolean isDiff) throws IOException {

        WritableWorkbook workbook = null;

        File jxlFile = new File(this.fullPath);
        if (jxlFile.exists()) {
            Workbook inBook = this.readExcel(ExcelFileOpenMode.READ_WRITE);
            // Makes a writable copy of the existing workbook that targets the same file; nothing
            // reaches disk until write() is called.
            workbook = Workbook.createWorkbook(new File(this.fullPath),
                                               inBook);
            // The copy holds everything it needs, so the workbook read for it is closed here.
            inBook.close();

            String[] sheetNames = workbook.getSheetNames();
            // Removes the first sheet whose name matches exactly (case-sensitive), so writing
            // twice replaces a sheet instead of adding a second one.
            for (int i = 0; i < sheetNames.length; i++) {
                if (sheetName.equals(sheetNames[i])) {
                    workbook.removeSheet(i);
                    break;
                }
            }


        } else {
            // Only a new file gets the settings from getWorkbookSettings.
            workbook = Workbook.createWorkbook(new File(this.fullPath), this.getWorkbookSettings());
        }
        int index;
        if(!isDiff) {
            index = 2;
        }else {
            index = 3;
        }
        // Callers look the sheet up by name, so the index only decides where it sits among the
        // other sheets.
        workbook.createSheet(sheetName, index);
        return workbook;
    }
}
