/*
 * Builds numbered ".xls" output paths of the form "<dir>/<name>_NNN.xls". It scans the base file's
 * directory for sibling files that share its name plus a three-digit suffix. Both public path
 * methods strip any "_NNN" and ".xls" from the given name and make the directory absolute. They
 * then take the highest sibling number from aquireMax: one reuses it, and the other adds one and
 * stops past 999. Siblings are matched by a regex built from the escaped base name, and their
 * numbers are read by removing "<name>_" and parsing what is left.
 */
package com.ixlelia.perfume.util;

import com.ixlelia.perfume.PerfumeException;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 *excel出力時にファイル名に自動的に連番を振るユーティリティ
 */
public class AutoNumbering {

	private static final String EXTENSION = ".xls";

	
	/**
	 * ベースとなるファイル名と同じ文字列（連番含む）で最大値の番号のファイル名を取得する。
	 * マッチするファイルが存在しない場合は000となる。
	 *
	 * @param baseFileName
	 */
	public static String getMaxNumberFilePath(final String baseFileName) {
		File baseFile = new File(baseFileName);
		
		// Example: for "out/report.xls" with report_003.xls and report_010.xls beside it, max is
		// 10 and the result is "<absolute out>/report_010.xls"; with no siblings it ends in
		// "_000.xls".
		int max = aquireMax(baseFile);
		
		return getExcludesSuffixNumberFileName(baseFileName) + "_" + pad(max) + EXTENSION;
	}
	
	
	/**
	 * ベースとなるファイル名と同じ文字列（連番含む）で最大値の番号のファイル名に＋１したファイル名を取得する。
	 * maxが999以上になる場合は例外をスローする。
	 * 
	 * @param baseFileName
	 */
	public static String getAddMaxNumberFilePath(final String baseFileName) {
		File baseFile = new File(baseFileName);
		
		int max = aquireMax(baseFile);
		// The number already in the given name acts as a floor: for "report_005.xls" with no
		// siblings, max 0 becomes 4 and the result is report_005; with siblings up to 007 it is
		// report_008.
		int baseNumber = aquireNumber(baseFileName);
		if(max < baseNumber){
			max = baseNumber - 1;
		}
		
		// Checked before the increment, so 998 still yields 999 and only 999 or more throws.
		if(max >= 999){
			throw new PerfumeException("自動採番の最大値(999)を超えるため、処理を中断しました。現在のインデックス値：" + max);
		}
		
		return getExcludesSuffixNumberFileName(baseFileName) + "_" + pad(++max) + EXTENSION;
	}

	
	/**
	 * パスのみ残してファイル名から連番を取り除いたファイルパス情報を取得する。
	 * @param baseFileName 対象ファイル
	 */
	public static String getExcludesSuffixNumberFileName(final String baseFileName) {
		File baseFile = new File(baseFileName);
		
		// A bare name with no parent resolves against the working directory through the absolute
		// path below.
		String dir = baseFile.getParent() == null ?  "" : baseFile.getParent();
		File directory = new File(dir);

		String head = stripSuffixNumber(baseFile.getName());
		
		String separator = System.getProperty("file.separator");
		
		return directory.getAbsolutePath() + separator + head;
	}
	
	
	/**
	 * ファイル名から拡張子を取り除く（xlsのみ対応）
	 * 
	 * @param name ファイル名
	 * @return 拡張子を除いたファイル名
	 */
	private static String stripSuffix(final String name) {
		
		//拡張子が「.xls」以外の場合は読み飛ばす
		if(!name.endsWith(EXTENSION)){
			return name;
		}
		
		return name.substring(0, name.length() - EXTENSION.length());
	}
	
	
	/**
	 * ファイル名から連番と拡張子を取り除いたファイル名を取得する。
	 *
	 * .xlsは取り除く
	 *
	 * @param name 対象のファイル名
	 * @return
	 */
	private static String stripSuffixNumber(final String name) {
		
		//拡張子を取り除く
		String nonSuffixName = stripSuffix(name);
		
		//連番チェック
		if(nonSuffixName.matches(".*_\\d{3}$")){
			// Drops the underscore and exactly three digits; "a_1234" does not match and is kept
			// whole.
			nonSuffixName = nonSuffixName.substring(0, nonSuffixName.length() - 4);
		}
		
		return nonSuffixName;
	}

	
	/**
	 * 基準ファイルを基に、同ディレクトリ内の兄弟ファイルの最大値を取得する。
	 * （001〜の最大値を取得する）<br>
	 *
	 * @param base
	 */
	private static int aquireMax(final File base) {
		
		String dir = base.getParent() == null ? "" : base.getParent();
		
		File directory = new File(dir);
		
		// An empty path is swapped for the working directory's absolute path so the listing reads
		// a real directory.
		if("".equals(dir)){
			directory = new File(directory.getAbsolutePath());
		}
		
		File[] files = directory.listFiles(new FileFilter(){
			public boolean accept(File pathname) {
				String fileName = pathname.getName();
				
				//拡張子が「.xls」の場合のみ読み出し
				if(fileName != null && fileName.endsWith(EXTENSION))
					return true;
				return false;
			}
		});
		
		//ディレクトリが読み込めない場合はnullが返るのでnullの場合は0を返す
		if(files == null){
			return 0;
		}
		
		List<Integer> numbers = new ArrayList<Integer>();
		for(File file: files){
			// Only files named exactly "<base head>_NNN.xls" count, so "report_01.xls" or
			// "report_x_001.xls" are skipped.
			if(!isBrotherFile(base, file)){
				continue;
			}
			int number = aquireNumber(base, file);
			numbers.add(number);
		}
		
		Object[] array = numbers.toArray();
		if(array.length == 0){
			return 0;
		}
		
		// Integers sort in natural order, so the last element is the largest number.
		Arrays.sort(array);
		
		return (Integer)array[array.length - 1];
	}


	/**
	 * fileが基準ファイルの兄弟かどうか
	 * @param base
	 * @param file
	 */
	private static boolean isBrotherFile(final File base, final File file) {
		
		//連番を除いたファイル名
		String baseFileName = stripSuffixNumber(base.getName());

		//兄弟ファイル名
		String fileName = stripSuffix(file.getName());

		//兄弟ファイルの連番をチェック
		return fileName.matches("^" + escapeFileName(baseFileName) + "_\\d{3}$");
	}


	/**
	 * 基準ファイルと同じ文字列を持つ兄弟ファイルの連番を返す<br>
	 * base => display_table_000<br>
	 * target => display_tablejpgnp_999.xls<br>
	 * の場合、０が返る<br>
	 * 
	 * @param base
	 * @param target
	 * @return 連番 001,103...etc
	 */
	private static int aquireNumber(final File base, final File target) {
		String strippedBase = stripSuffixNumber(base.getName());
		String strippedTarget = stripSuffix(target.getName());
		// Removes every "<head>_" occurrence and parses the rest; base "display_table_000" with
		// target "display_table_012.xls" leaves "012", giving 12, while a target like "report.xls"
		// fails parsing and gives 0.
		String replacedTarget = strippedTarget.replace(strippedBase + "_", "");
		
		int ret = 0;
		try{
			ret = Integer.parseInt(replacedTarget);
		}catch(NumberFormatException e){
			//検索対象のファイルと検索ファイルが兄弟ではない場合は０を返す
			; //何もしない
		}
		
		return ret;
	}


	/**
	 * fileNameから連番を取得した数値を返す
	 *
	 * @param fileName ファイル名
	 * @return 連番 001,103...etc
	 */
	private static int aquireNumber(final String fileName) {
		
		// The base is rebuilt as "<absolute dir>/<head>.xls" so its name strips to the same head
		// as the target's.
		File base = new File(getExcludesSuffixNumberFileName(fileName) + EXTENSION);
		File target = new File(fileName);
		
		return aquireNumber(base, target);
	}
	
	
	/**
	 * ファイル連番の自動採番の桁数をゼロ詰めにする。
	 * @param i
	 */
	private static String pad(int i) {
		// 7 becomes "007"; numbers of four or more digits are left unpadded.
		return StringUtils.leftPad(String.valueOf(i), 3, "0");
	}
	
	
	/**
	 * ファイル名の正規表現用エスケープ処理
	 *
	 * @param fileName
	 * @return エスケープ済みファイル名
	 */
	private static String escapeFileName(final String fileName){
		// Backslashes are doubled first so the backslashes added for the other metacharacters
		// below are not doubled again; "a.b" becomes "a\.b" and matches only a literal dot.
		String ret = fileName.replace("\\", "\\\\");
		return ret.replaceAll("([\\^\\$\\[\\]\\{\\}\\(\\)\\*\\.\\+\\?\\|])", "\\\\$1");
	}
}
