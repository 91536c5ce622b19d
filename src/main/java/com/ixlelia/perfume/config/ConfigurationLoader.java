/*
 * Builds one Configuration object by reading four XML settings sources in a fixed chain. The
 * classpath resource supplies the default settings directory and the tool-scope file path. The
 * tool-scope file then supplies the project-scope and event-scope file paths, so each load step
 * depends on values the previous step stored. loadAllScopeConfiguration runs these steps in that
 * order on a single Configuration that every step writes into. Values are read from dom4j
 * documents using XPath-style paths built from the constants below, and optional sections fall
 * back to defaults while unreadable files surface as PerfumeException.
 */
package com.ixlelia.perfume.config;

import com.ixlelia.perfume.EventParameter;
import com.ixlelia.perfume.PerfumeException;
import com.ixlelia.perfume.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * パフュームの設定を読み込み、設定オブジェクトを生成するユーティリティクラスです。
 * 以下の四段階の設定ファイルから設定を読み込みます。
 *   1.CLASSPATHルートの設定ファイル
 *   2.ツールスコープ設定ファイル（パス：CLASSPATHルートの設定ファイルに基づく）
 *   3.プロジェクトスコープ設定ファイル（パス：スコープファイルに基づく）
 *   4.イベントスコープ設定ファイル（パス：スコープファイルに基づく）
 *
 */
public class ConfigurationLoader {
    
    /**
     * Per-instance logger; it and the constant paths are the only instance state, so the single
     * shared instance carries nothing from one load to the next.
     */
    private Log log = LogFactory.getLog(ConfigurationLoader.class);

    /**
     * Assigned once in the static block and handed out by getInstance.
     */
    private static ConfigurationLoader singleton;

    /**
     * Private, so the static block is the only place an instance is created.
     */
    private ConfigurationLoader() {
    }
    

    /****** クラスパスルートの設定ファイルキー情報 ******/
    private final String DEF_SCOPE_TOOL = "/perfume/scope/tool/";
    /**
     * Parent element of the schemas and tables lists that are read into the excluded schema and
     * table names.
     */
    private final String DEF_CONNECTION_NG = "/perfume/scope/tool/connection_ng/";
    /**
     * Project-scope root; also the base of the datasource path and the project dont_look_me and
     * readonly nodes.
     */
    private final String DEF_SCOPE_PROJECT = "/perfume/scope/project/";
    /**
     * Event-scope root for action_pattern, reg_mode, want_you, dont_look_me and select_conditions.
     */
    private final String DEF_SCOPE_EVENT = "/perfume/scope/event/";
    // データソースノード（プロジェクトスコープ）
    private final String DEF_DATASOURCE = DEF_SCOPE_PROJECT + "datasource/";
    // 文字列連結の区切り文字
    private final String DELIMITER = ",";
    
    // アクションパターンのマップ
    private static final Map<String, EventParameter.ActionPattern> actionMap =
        new HashMap<String, EventParameter.ActionPattern>();
    
    static {
        // Created during class initialization, before any caller can reach getInstance.
        singleton = new ConfigurationLoader();
        // Keys are compared exactly against the raw action_pattern text, with no trimming or case
        // folding: "GET" maps to SELECT, while " get" matches nothing and leaves the action
        // pattern unset.
        actionMap.put("REG", EventParameter.ActionPattern.REG_UPDATE);
        actionMap.put("GET", EventParameter.ActionPattern.SELECT);
        actionMap.put("CMP", EventParameter.ActionPattern.COMPARE);
        actionMap.put("GET_CMP", EventParameter.ActionPattern.SELECT_COMPARE);
    }
    
    /**
     * 単一のインスタンスを取得します。
     *
     * @return  ConfigurationLoaderクラスの単一のインスタンス
     */
    public static ConfigurationLoader getInstance() {
        // Returns the same instance every time; each load call builds its own Configuration, so
        // sharing the loader does not share results.
        return singleton;
    }
    
    /**
     * 全スコープの設定ファイルから、設定を読み込みます。
     * 本メソッドの呼び出しにより、最大で以下の設定情報が取得可能となります。
     *
     * ・クラスパスルートの設定情報
     * ・ツールスコープの設定情報
     * ・プロジェクトスコープの設定情報
     * ・イベントスコープの設定情報
     *
     * 各設定情報の取得は、Configurationインスタンスのインターフェースを介します。
     *
     * @return  設定が格納されたConfigurationクラスのインスタンス
     */
    public Configuration loadConfiguration() {
        // A null settingDir makes getSettingPath fall back to the setting_dir value read from the
        // classpath file.
        return loadConfiguration(null);
    }
    
    /**
     * 全スコープの設定ファイルから、設定を読み込みます。
     * 本メソッドの呼び出しにより、最大で以下の設定情報が取得可能となります。
     *
     * ・クラスパスルートの設定情報
     * ・ツールスコープの設定情報
     * ・プロジェクトスコープの設定情報
     * ・イベントスコープの設定情報
     *
     * 各設定情報の取得は、Configurationインスタンスのインターフェースを介します。
     *
     * @param   settingDir  ユーザープロジェクト内のプロパティファイル群の相対パス
     * @return  設定が格納されたConfigurationクラスのインスタンス
     */
    public Configuration loadConfiguration(String settingDir) {
        // The classpath resource is always named perfume.xml on this path; other names go through
        // loadAllScopeConfiguration directly.
        return loadAllScopeConfiguration(settingDir, "perfume.xml");
    }
    
    /**
     * 全スコープの設定ファイルから、設定を読み込みます。
     *
     * ・クラスパスルートの設定情報
     * ・ツールスコープの設定情報
     * ・プロジェクトスコープの設定情報
     * ・イベントスコープの設定情報
     *
     * @param   settingDir      ユーザープロジェクト内のプロパティファイル群の相対パス
     * @param   toolScopePath   クラスパスルートからツールスコープのパス
     * @return  設定が格納されたConfigurationクラスのインスタンス
     */
    public Configuration loadAllScopeConfiguration(String settingDir,
            String toolScopePath) {

        // A fresh object per call; the four load steps below fill it in place, and later steps
        // read paths that earlier steps stored.
        Configuration configuration = new Configuration();

        // クラスパスルートから、ほかの設定ファイルのパスや、
        // ツールのバージョンを取得
        this.loadClassLoaderConfiguration(configuration, toolScopePath);

        // クラスパスルートから取得した、ツールスコープの設定ファイルのパスから、
        // ツールスコープの設定ファイルを読み込み
        this.loadToolScopeConfiguration(configuration, settingDir,
                configuration.getToolSettingFilePath());

        // ツールスコープから取得したパスから、
        // プロジェクトスコープの設定ファイルを読み込み
        this.loadProjectScopeConfiguration(configuration, settingDir,
                configuration.getProjectSettingFilePath());

        // ツールスコープから取得したパスから、
        // イベントスコープの設定ファイルを読み込み
        this.loadEventScopeConfiguration(configuration, settingDir,
                configuration.getEventSettingFilePath());

        // 設定内容出力
        log.debug(configuration);

        // At this point the event-scope fields may still be unset, because a missing event file is
        // skipped rather than treated as an error.
        return configuration;
    }
    
    /**
     * クラスパス直下の設定ファイルを読み込みます。
     *
     * @param   configuration   設定情報を格納するConfigurationクラスのインスタンス
     * @param   path            クラスパスルートからの設定ファイルのパス
     */
    public void loadClassLoaderConfiguration(Configuration configuration, String path) {
        // ファイルストリームを取得
        InputStream is = ClassLoader.getSystemResourceAsStream(path);

        // プロパティファイルをSAXでパース
        SAXReader reader = this.createSAXReader();
        // Stays null only if read throws, and that case leaves the method through the rethrow
        // below.
        Document pdoc = null;

        // The resource is loaded with ClassLoader.getSystemResourceAsStream, so it must be visible
        // to the system class loader, not merely to the loader of this class.
        try {
            pdoc = reader.read(is);
        } catch (DocumentException e) {
            // The path is logged first so the debug output shows which resource failed. The
            // unchecked PerfumeException then stops the whole load.
            log.debug(path);
            log.debug(Utility.toStackTrace(e));
            throw new PerfumeException(e);
        } finally {
            // Runs on both success and failure; close ignores a null stream and only logs an
            // IOException.
            this.close(is);
        }

        // ノードから設定値を取得しセット（ツールスコープパス）
        String toolDefaultSettingDir = pdoc.selectSingleNode(
                DEF_SCOPE_TOOL + "setting_dir").getText();
        // This default directory is used by getSettingPath whenever the caller passes a null or
        // empty settingDir.
        configuration.setDefaultSettingDir(toolDefaultSettingDir);

        // ノードから設定値を取得しセット（パス）
        String toolSettingFilePath = pdoc.selectSingleNode(
                DEF_SCOPE_TOOL + "setting_file_path").getText();
        // Relative file path of the tool-scope file, joined to the settings directory in the next
        // load step.
        configuration.setToolSettingFilePath(toolSettingFilePath);
        
        // ノードから設定値を取得しセット（ツールスコープバージョン）
        String version = pdoc.selectSingleNode(
                DEF_SCOPE_TOOL + "version").getText();
        configuration.setVersion(version);
        
        // ノードから設定値を取得しセット
        // （特別感謝）
        String specialThanks = pdoc.selectSingleNode(
                DEF_SCOPE_TOOL + "special_thanks").getText();
        configuration.setSpecialThanks(specialThanks);

        // ノードから設定値を取得しセット
        // （CLOBの出力可能文字数）
        Node maxClobLengthNode = pdoc.selectSingleNode(
                DEF_SCOPE_TOOL + "max_clob_length");
        // max_clob_length is optional, so a missing node is turned into null instead of calling
        // getText on it.
        String maxClobLength = maxClobLengthNode == null ? null : maxClobLengthNode.getText();
        // 未記載の場合は、1000文字に設定
        if (maxClobLength == null || maxClobLength.length() == 0) {
            // An absent or empty element falls back to Configuration.MAX_CLOB_LENGTH_DEFAULT.
            configuration.setMaxClobLength(Configuration.MAX_CLOB_LENGTH_DEFAULT);
        } else {
            // parseInt does not trim: "2000" is stored as 2000, but " 2000" or "2k" throw
            // NumberFormatException and fall back to the default with a warning.
            try {
                // 数値は整数のみ許容する
                configuration.setMaxClobLength(Integer.parseInt(maxClobLength));
            } catch (NumberFormatException  e) {
                log.warn("invalid value max_clob_length[" + maxClobLength + "]");
                // 不正な値の場合は、1000文字に設定
                configuration.setMaxClobLength(Configuration.MAX_CLOB_LENGTH_DEFAULT);
            }
        }
    }
    
    /**
     * ツールスコープの設定ファイルを読み込みます。
     *
     * @param   configuration   設定情報を格納するConfigurationクラスのインスタンス
     * @param   settingDir      ユーザープロジェクト内のプロパティファイル群の相対パス
     * @param   filePath        ツールスコープ設定ファイルのパス
     */
    public void loadToolScopeConfiguration(Configuration configuration,
            String settingDir, String filePath) {
        
        // Resolves filePath against settingDir, or against the default directory from the
        // classpath file when settingDir is empty.
        String settingFilePath = this.getSettingPath(configuration, settingDir, filePath);

        // Passing false means a missing tool file is not skipped; opening it throws, and that
        // becomes a PerfumeException.
        Document pdoc = this.getSAXDocument(settingFilePath, false);

        // ノードから設定値を取得しセット
        // （ディスプレイフォント）
        String displayFont = pdoc.selectSingleNode(
                DEF_SCOPE_TOOL + "display_font").getText();
        // display_font and the other plain values below are required. Each is read with getText
        // directly on the selected node, so a missing element ends the load with an exception.
        configuration.setDisplayFont(displayFont);
        
        // ノードから設定値を取得しセット
        // （エクセルフォント）
        String excelFont = pdoc.selectSingleNode(
                DEF_SCOPE_TOOL + "excel_font").getText();
        configuration.setExcelFont(excelFont);

        // ノードから設定値を取得しセット
        // （除外スキーマ名）
        List<String> ngSchemaNameList = new ArrayList<String>();
        // getNodeTexts throws PerfumeException when the parent element is absent. Catching it here
        // keeps the list empty instead of failing the load.
        try {
            ngSchemaNameList = this.getNodeTexts(pdoc,
                    DEF_CONNECTION_NG + "schemas", "name");
        } catch (Exception e) {
            // ↓NG接続リストがない場合は無視する
        }
        // Always non-null: either the parsed names or the empty list created above.
        configuration.setNgSchemaNames(ngSchemaNameList);

        // ノードから設定値を取得しセット
        // （除外テーブル名）
        List<String> ngTableNameList = new ArrayList<String>();
        try {
            ngTableNameList = this.getNodeTexts(pdoc,
                    DEF_CONNECTION_NG + "tables", "name");
        } catch (Exception e) {
            // ↓NG接続リストがない場合は無視する
        }
        // Same rule as the schema names: an absent tables section yields an empty list.
        configuration.setNgTableNames(ngTableNameList);

        // ノードから設定値を取得しセット
        // （ワークフォルダのフルパス）
        String workDir = pdoc.selectSingleNode(
                DEF_SCOPE_TOOL + "work_dir").getText();
        configuration.setWorkDir(workDir);

        // ノードから設定値を取得しセット
        // （入力シート名）
        String inputSheetName = pdoc.selectSingleNode(
                DEF_SCOPE_TOOL + "input_sheet_name").getText();
        configuration.setInputSheetName(inputSheetName);

        // ノードから設定値を取得しセット
        // （出力シート名）
        String outputSheetName = pdoc.selectSingleNode(
                DEF_SCOPE_TOOL + "output_sheet_name").getText();
        configuration.setOutputSheetName(outputSheetName);

        // ノードから設定値を取得しセット
        // （比較結果シート名）
        String compareSheetName = pdoc.selectSingleNode(
                DEF_SCOPE_TOOL + "compare_sheet_name").getText();
        configuration.setCompareSheetName(compareSheetName);

        // ノードから設定値を取得しセット
        // （プロジェクトスコープ設定ファイルパス）
        String projectSettingFilePath = pdoc.selectSingleNode(
                DEF_SCOPE_PROJECT + "setting_file_path").getText();
        // Consumed by loadProjectScopeConfiguration through
        // configuration.getProjectSettingFilePath.
        configuration.setProjectSettingFilePath(projectSettingFilePath);

        // ノードから設定値を取得しセット
        // （イベントスコープ設定ファイルパス）
        String eventSettingFilePath = pdoc.selectSingleNode(
                DEF_SCOPE_EVENT + "setting_file_path").getText();
        // Consumed by loadEventScopeConfiguration, where a missing file at this path is tolerated.
        configuration.setEventSettingFilePath(eventSettingFilePath);
    }
    
    /**
     * プロジェクトスコープの設定ファイルを読み込みます。
     *
     * @param   configuration   設定情報を格納するConfigurationクラスのインスタンス
     * @param   settingDir      ユーザープロジェクト内のプロパティファイル群の相対パス
     * @param   filePath        プロジェクトスコープ設定ファイルのパス
     */
    public void loadProjectScopeConfiguration(Configuration configuration,
            String settingDir, String filePath) {
        
        String settingFilePath = this.getSettingPath(configuration, settingDir, filePath);

        // Like the tool file, a missing project file is an error, not a skipped step.
        Document pdoc = this.getSAXDocument(settingFilePath, false);

        // ノードから設定値を取得しセット（接続先内容）
        String url = pdoc.selectSingleNode(
                DEF_DATASOURCE + "url").getText();
        // url, username, password, driver_class_name and type are required elements under the
        // datasource node.
        configuration.setUrl(url);

        // ノードから設定値を取得しセット（接続ユーザ名）
        String username = pdoc.selectSingleNode(
                DEF_DATASOURCE + "username").getText();
        configuration.setUsername(username);

        // ノードから設定値を取得しセット（接続パスワード）
        String password = pdoc.selectSingleNode(DEF_DATASOURCE+"password").getText();
        configuration.setPassword(password);

        // ノードから設定値を取得しセット（ドライバクラス名）
        String driverClassName = pdoc.selectSingleNode(
                DEF_DATASOURCE + "driver_class_name").getText();
        configuration.setDriverClassName(driverClassName);

        // ノードから設定値を取得しセット（スキーマ名）
        Node schemaNode = pdoc.selectSingleNode(
                DEF_DATASOURCE + "schema_name");
        // schema_name is optional, so the node is checked for null before its text is read.
        String schemaName = null;
        if (schemaNode != null) {
            schemaName = schemaNode.getText();
        }
        // An absent or empty schema_name falls back to the username read above. For example, with
        // username APPUSER and no schema_name, the schema becomes APPUSER. This requires username
        // to be stored first.
        if (schemaName == null || schemaName.length() == 0) {
            configuration.setSchemaName(configuration.getUsername());
        } else {
            configuration.setSchemaName(schemaName);
        }
        
        // ノードから設定値を取得しセット（接続の種類）
        String type = pdoc.selectSingleNode(
                DEF_DATASOURCE + "type").getText();
        configuration.setType(type);

        // ノードから設定値を取得しセット（接続のオプション設定）
        List<Map<String, String>> conOptionList = this.getAttributeList(pdoc,
                DEF_DATASOURCE + "connection_properties",
                "property",  "name", "value");

        // getAttributeList above is not inside a try block. A missing connection_properties
        // element, or a property lacking its name or value attribute, therefore aborts the load
        // with PerfumeException. The surviving pairs are joined into one string here.
        StringBuilder conOption = new StringBuilder();
        String name;
        String value;
        for (Map<String, String> conOptionMap : conOptionList) {
            
            // 不正な設定値判定
            // （空欄ではないこと、カンマとイクオール区切りに利用する記号が含まれないこと）
            name  = StringUtils.trimToEmpty(conOptionMap.get("name"));
            value = StringUtils.trimToEmpty(conOptionMap.get("value"));
            // Entries are rejected when either part is blank or contains the comma or equals sign
            // used as separators. For example, name "a,b" is skipped with a warning, while name
            // "ssl" with value "true" becomes "ssl=true".
            if (StringUtils.isBlank(name)
                    || StringUtils.isBlank(value)
                    || name.indexOf(DELIMITER) != -1
                    || value.indexOf(DELIMITER) != -1
                    || name.indexOf("=") != -1
                    || value.indexOf("=") != -1) {
                log.warn("接続オプションの設定に不備があります。オプション名：" + name + ", 値：" + value);
                continue;
            }
            
            // 設定値に問題がなければ、カンマ区切りで連結
            if (conOption.length() != 0) {
                conOption.append(",");
                conOption.append(" ");
            }
            conOption.append(name);
            conOption.append("=");
            conOption.append(value);
        }
        // An empty string when no option passed validation.
        configuration.setConnectionProperties(conOption.toString());

        // ノードから設定値を取得しセット（検証対象外テーブルカラム名）
        List<String> dontLookMeList = null;
        // Unlike the tool lists, this variable starts as null, so an absent dont_look_me section
        // stores null rather than an empty list.
        try {
            dontLookMeList = this.getNodeTexts(pdoc,
                    DEF_SCOPE_PROJECT + "dont_look_me", "table_column_name");
        } catch (Exception e) {
            // ↓比較除外リストがない場合は無視する
        }
        configuration.setPjScopeNoCompareTableColumnList(dontLookMeList);
        
        // イベントスコープの除外テーブルカラムと、プロジェクトスコープの除外テーブルカラムを
        // ひとつの除外リストにマージ
        List<String> mergeNoCompareList = this.mergePjEvNoCompareTableColumnList(
                configuration.getPjScopeNoCompareTableColumnList(), 
                configuration.getEvScopeNoCompareTableColumnList());
        // In the loadAllScopeConfiguration order the event list has not been read yet, so this
        // merge reflects mostly the project list. loadEventScopeConfiguration repeats the merge
        // after storing its own list, so the final value is the union either way.
        configuration.setNoCompareTableColumnList(mergeNoCompareList);

        // ノードから設定値を取得しセット（読み取り専用可否）
        configuration.setReadonly(false);
        // Readonly is reset to false above, so an absent node leaves it false.
        Node readonlyNode = pdoc.selectSingleNode(DEF_SCOPE_PROJECT + "readonly");
        if (readonlyNode != null) {
            String readonly = readonlyNode.getText();
            // Only "true" in any letter case, or exactly "1", enables readonly. "TRUE" gives true,
            // while "yes" or " true" with a space give false, because the text is not trimmed.
            if ("true".equalsIgnoreCase(readonly) || "1".equals(readonly)) {
                configuration.setReadonly(true);
            }
        }
        
    }
    
    /**
     * イベントスコープの設定ファイルを読み込みます。
     *
     * @param   configuration   設定情報を格納するConfigurationクラスのインスタンス
     * @param   settingDir      ユーザープロジェクト内のプロパティファイル群の相対パス
     * @param   filePath        イベントスコープ設定ファイルのパス
     */
    public void loadEventScopeConfiguration(Configuration configuration,
            String settingDir, String filePath) {
        
        String settingFilePath = this.getSettingPath(configuration, settingDir, filePath);

        // Passing true means a missing event file returns null instead of throwing.
        Document pdoc = this.getSAXDocument(settingFilePath, true);

        // XMLが存在しない場合は、処理を抜ける。
        if (pdoc == null) {
            // Leaves every event-scope field, and the merged exclusion list, as the earlier steps
            // left them.
            log.debug(configuration);
            return;
        }

        // ノードから設定値を取得しセット（アクションパターン）
        try {
            // A missing action_pattern makes getText fail on a null node; the catch below logs it
            // and leaves the action pattern unchanged.
            String actionPattern = pdoc.selectSingleNode(
                    DEF_SCOPE_EVENT + "action_pattern").getText();
            // Unknown codes are ignored silently, so the previous value stays.
            if (actionMap.containsKey(actionPattern)) {
                configuration.setActionPattern(actionMap.get(actionPattern));
            }
        } catch (Exception e) {
            // ↓アクションパターンが設定されていない場合は無視。
            log.debug(Utility.toStackTrace(e));
        }

        // ノードから設定値を取得しセット（更新モード）
        try {
            // The trimmed text is compared case-sensitively with RegMode.REPLACE.toString(). Any
            // other present value, including an empty element, becomes MERGE. Only a missing
            // element leaves the mode unset, through the catch.
            String regMode = pdoc.selectSingleNode(
                    DEF_SCOPE_EVENT + "reg_mode").getText();
            // REPLACE以外は、MERGEとして扱う。
            configuration.setRegMode(
                    (EventParameter.RegMode.REPLACE.toString().equals(
                            StringUtils.trimToEmpty(regMode))) ?
                            EventParameter.RegMode.REPLACE : EventParameter.RegMode.MERGE);
        } catch (Exception e) {
            // ↓更新モードが設定されていない場合は無視。
            log.debug(Utility.toStackTrace(e));
        }
        
        // ノードから設定値を取得しセット（出力ファイル名自動採番モード）
        Node autoNumberingNode = pdoc.selectSingleNode(
                DEF_SCOPE_EVENT + "output_file_auto_numbering");
        // The element is optional, so a missing node becomes null. trimToEmpty then turns null
        // into "" before the comparison.
        String outputFileAutoNumbering = autoNumberingNode == null ? null : autoNumberingNode.getText();
        // “true”なら自動採番あり。それ以外（未記載を含む）は無視。
        configuration.setOutputFileAutoNumbering(
                (Boolean.TRUE.toString().equals(
                        StringUtils.trimToEmpty(outputFileAutoNumbering).toLowerCase())));
        
        // ノードから設定値を取得しセット（選択対象テーブル名）
        List<String> wantYouList = new ArrayList<String>();
        // An absent want_you section keeps the empty list, so the selected-table list is never
        // null.
        try {
            wantYouList = this.getNodeTexts(pdoc,
                    DEF_SCOPE_EVENT + "want_you", "table_name");
        } catch (Exception e) {
            // ↓選択対象設定がない場合は無視し、デフォルトの空リストにする
        }
        configuration.setSelectTableList(wantYouList);

        // ノードから設定値を取得しセット（検証対象外テーブルカラム名）
        List<String> dontLookMeList = null;
        // Starts as null, matching the project step, so an absent section stores null.
        try {
            dontLookMeList = this.getNodeTexts(pdoc,
                    DEF_SCOPE_EVENT + "dont_look_me", "table_column_name");
        } catch (Exception e) {
            // ↓比較除外リストがない場合は無視する
        }
        configuration.setEvScopeNoCompareTableColumnList(dontLookMeList);
        
        // イベントスコープの除外テーブルカラムと、プロジェクトスコープの除外テーブルカラムを
        // ひとつの除外リストにマージ
        List<String> mergeNoCompareList =this.mergePjEvNoCompareTableColumnList(
                configuration.getPjScopeNoCompareTableColumnList(), 
                configuration.getEvScopeNoCompareTableColumnList());
        // Both scope lists are now stored, so this merge produces the full sorted union used for
        // comparison exclusions.
        configuration.setNoCompareTableColumnList(mergeNoCompareList);
        
        // ノードから設定値を取得しセット（選択条件設定）
        Map<String, String> conditionMap = null;
        // The table_name attribute becomes the key and the element text the value, untrimmed. A
        // repeated table_name keeps the last condition because HashMap.put replaces the earlier
        // entry.
        try {
            conditionMap = this.getAttributeKeyMap(pdoc,
                    DEF_SCOPE_EVENT + "select_conditions", "condition", "table_name");
        } catch (Exception e) {
            // ↓選択条件設定がない場合は無視し、nullのままとする
        }
        // Null when select_conditions is absent or a condition lacks table_name, since the
        // exception skips the assignment.
        configuration.setConditionMap(conditionMap);
    }

    /**
     * 外部エンティティを解決しないSAXReaderを生成します。
     *
     * @return  SAXReaderのインスタンス
     */
    private SAXReader createSAXReader() {
        // External general entities, external parameter entities and external DTD loading are
        // turned off before any document is read.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // If the parser rejects a feature, the exception is only logged. The reader is still
            // returned with whatever features were applied before the failure.
            log.debug(Utility.toStackTrace(e));
        }
        return reader;
    }

    /**
     * SAXの document オブジェクトを取得します。
     * 
     * @param filePath              設定ファイルのパス
     * @param ignoreNotExistFile    ファイルが存在しない場合にnullを返すかどうか
     * @return                      SAXの document オブジェクト
     */
    private Document getSAXDocument(String filePath,
            boolean ignoreNotExistFile) {
        // ファイルが存在しない場合は、設定しない。
        File xmlFile = new File(StringUtils.trimToEmpty(filePath));
        // Existence is checked on the trimmed path. When ignoreNotExistFile is false, a missing
        // file instead reaches FileInputStream and fails there.
        if (!xmlFile.exists() && ignoreNotExistFile) {
            return null;
        }

        // ファイルストリームを取得
        InputStream is;
        try {
            is = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e1) {
            log.debug(Utility.toStackTrace(e1));
            // Wrapped in the unchecked PerfumeException so callers need no throws clause.
            throw new PerfumeException(e1);
        }

        // プロパティファイルをSAXでパース
        SAXReader reader = this.createSAXReader();
        Document pdoc = null;

        try {
            pdoc = reader.read(is);
            // Returning inside the try still runs the finally block, so the stream is closed
            // before the caller gets the document.
            return pdoc;

        } catch (DocumentException e) {
            log.debug(Utility.toStackTrace(e));
            throw new PerfumeException(e);
        } finally {
            // Closes the stream after both a successful parse and a DocumentException.
            this.close(is);
        }
    }

    /**
     * 読み込み終えたストリームを閉じます。
     *
     * @param is    ストリーム（nullの場合は何もしない）
     */
    private void close(InputStream is) {
        // Accepts null and turns an IOException into a debug log, so cleanup never replaces an
        // earlier exception.
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            log.debug(Utility.toStackTrace(e));
        }
    }

    /**
     * パスの取得。
     * 
     * @param configuration 設定情報を格納するConfigurationクラスのインスタンス
     * @param settingDir    設定ファイルのディレクトリ（空の場合はデフォルト）
     * @param filePath      設定ファイルのパス
     * @return              設定ファイルのパス
     */
    private String getSettingPath(Configuration configuration, String settingDir,
            String filePath) {
        // 設定元ファイルの相対ディレクトリを取得し、セット
        settingDir = StringUtils.isEmpty(settingDir)?
                configuration.getDefaultSettingDir(): settingDir;

        // ファイル区切り文字がない場合は、ディレクトリに付加
        if (StringUtils.isNotEmpty(settingDir) &&
                settingDir.lastIndexOf(File.separator)
                != settingDir.length() - 1) {
            // Adds the platform separator only when it is not already last. "conf" becomes "conf/"
            // on Unix, and "conf/" is left as is.
            settingDir = settingDir + File.separator;
        }
        
        // With no directory at all, filePath is used unchanged. Otherwise "conf/" plus "tool.xml"
        // gives "conf/tool.xml".
        return StringUtils.isEmpty(settingDir)? filePath:
                (settingDir + filePath);
    }

    /**
     * 子ノードの一覧を取得します。
     * @param saxDocument       SAXのドキュメント
     * @param parentTagName     親ノード名（例：/perfume/scope）
     * @param childTagName      子ノード名（例：name）
     * @return                  子ノードの一覧
     */
    private List<?> getChildNodeList(Document saxDocument, String parentTagName, String childTagName) {

        Node parentNode = null;
        List<?> childsList = null;
        // An absent parent makes selectSingleNode return null and selectNodes fail. That is
        // rethrown as PerfumeException, which is how callers detect missing optional sections and
        // fall back.
        try {
            parentNode = saxDocument.selectSingleNode(parentTagName);
            childsList = parentNode.selectNodes(childTagName);
        } catch (Exception e) {
            log.debug("ノード取得でエラーが発生しました。親ノード名：" + parentTagName
                    + ", 子ノード名：" + childTagName);
            throw new PerfumeException("ノード取得でエラーが発生しました。", e);
        }

        return childsList;
    }

    /**
     * 子ノードの指定の内容を配列にして取得します。
     * @param saxDocument   SAXのドキュメント
     * @param parentTagName 親ノード名（例：/perfume/scope）
     * @param childTagName  子ノード名（例：name）
     * @return              ノード内容の配列
     */
    private List<String> getNodeTexts(Document saxDocument,
            String parentTagName, String childTagName) {

        List<String> nodeContentsList = new ArrayList<String>();
        // 子ノードリストの取得
        List<?> childs = this.getChildNodeList(saxDocument, parentTagName, childTagName);
        // Blank entries are dropped and the rest are trimmed. Children " A ", "  " and "B" give
        // ["A", "B"], and duplicates are kept.
        for (Object childNode : childs) {
            // 空白のみのノードは除外し、前後の空白を除去して追加
            if (!StringUtils.isBlank(((Node)childNode).getText())) {
                nodeContentsList.add(StringUtils.trimToEmpty(
                        ((Node)childNode).getText()));
            }
        }
        return nodeContentsList;
    }

    /**
     * 子ノードの指定の属性を取得します。
     * @param saxDocument       SAXのドキュメント
     * @param parentTagName     親ノード名（例：/perfume/scope）
     * @param childTagName      子ノード名（例：name）
     * @param attributeNames    取得する属性名
     * @return                  子ノードごとの属性名と値のマップのリスト
     */
    private List<Map<String, String>> getAttributeList(Document saxDocument,
            String parentTagName, String childTagName, String ... attributeNames) {

        List<Map<String, String>> nodeAttributeList = new ArrayList<Map<String, String>>();
        // Holds the attribute being read so the log below names the one that was missing.
        String errAttrName = null;
        // 子ノードリストの取得
        List<?> children = this.getChildNodeList(saxDocument, parentTagName, childTagName);

        try {
            for (Object childNode : children) {
                
                Map<String, String> attrMap = new HashMap<String, String>();
                // Every requested attribute must exist on every child. The first missing one
                // throws, and the whole list is discarded through PerfumeException.
                for (String attrName : attributeNames) {
                    errAttrName = attrName;
                    attrMap.put(attrName,
                            ((Node)childNode).selectSingleNode("@"+attrName).getText());
                }
                // The maps keep document order, one per child element.
                nodeAttributeList.add(attrMap);
            }
        } catch (Exception e) {
            log.debug("属性取得でエラーが発生しました。ノード名：" + childTagName + ", 属性名：" + errAttrName);
            throw new PerfumeException("属性取得でエラーが発生しました。", e);
        }
        return nodeAttributeList;
    }

    /**
     * 子ノードの指定の属性値をキー、ノード内容を値としたマップを取得します。
     * @param saxDocument   SAXのドキュメント
     * @param parentTagName 親ノード名（例：/perfume/scope）
     * @param childTagName  子ノード名（例：name）
     * @param attributeName キーとする属性名
     * @return              属性値をキーとしたノード内容のマップ
     */
    private Map<String, String> getAttributeKeyMap(Document saxDocument,
            String parentTagName, String childTagName, String attributeName) {
        
        Map<String, String> attrMap = new HashMap<String, String>();
        // 子ノードリストの取得
        List<?> childs = this.getChildNodeList(saxDocument, parentTagName, childTagName);
        try {
            for (Object childNode : childs) {
                // The key comes from the named attribute and the value from the element text. A
                // child without the attribute throws, and the exception is turned into
                // PerfumeException.
                attrMap.put(((Node)childNode).selectSingleNode("@" + attributeName).getText(),
                        ((Node)childNode).getText());
            }
        } catch (Exception e) {
            log.debug("属性取得でエラーが発生しました。ノード名：" + childTagName + ", 属性名：" + attributeName);
            throw new PerfumeException("属性取得でエラーが発生しました。", e);
        }

        return attrMap;
    }

    /**
     * プロジェクトスコープの除外テーブルカラムリストと、イベントスコープの除外テーブルカラムリストを
     * マージします。
     * 重複はなくします。
     * @param pjNoCompareList   プロジェクトスコープの除外テーブルカラムリスト
     * @param evNoCompareList   イベントスコープの除外テーブルカラムリスト
     * @return                  マージしたリスト
     */
    private List<String> mergePjEvNoCompareTableColumnList(
            List<String> pjNoCompareList, List<String> evNoCompareList) {
        
        
        // TreeSet removes duplicates and keeps natural string order. Project ["T.B", "T.A"] and
        // event ["T.A", "U.C"] give ["T.A", "T.B", "U.C"]. A null list on either side is skipped,
        // and two null lists give an empty result.
        Set<String> noCompareSet = new TreeSet<String>();
        // プロジェクトスコープの除外対象があれば、セットする。
        // このとき、重複エントリーは無視。
        if (pjNoCompareList != null) {
            for (String noCompareContents : pjNoCompareList) {
                if (!noCompareSet.contains(noCompareContents)) {
                    noCompareSet.add(noCompareContents);
                }
            }
        }
        
        // イベントスコープの除外対象があれば、セットする。
        // このとき、重複エントリーは無視。
        if (evNoCompareList != null) {
            for (String noCompareContents : evNoCompareList) {
                if (!noCompareSet.contains(noCompareContents)) {
                    noCompareSet.add(noCompareContents);
                }
            }
        }
        
        // 単純リスト化して復帰
        List<String> mergeNoCompareList = new ArrayList<String>();
        // Copies in the set's sorted order, so the returned list is sorted and free of duplicates.
        for (Object key : noCompareSet.toArray()) {
            mergeNoCompareList.add(key.toString());
        }
        return mergeNoCompareList;
    }
}
