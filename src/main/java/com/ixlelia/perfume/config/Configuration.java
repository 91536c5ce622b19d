package com.ixlelia.perfume.config;

import com.ixlelia.perfume.EventParameter;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Settings for this tool.
 * </p>
 */
public class Configuration {

    /**
     * A value callers can fall back to. The maxClobLength field itself starts at 0 until it is
     * set.
     */
    public static final int MAX_CLOB_LENGTH_DEFAULT = 1000;

    /**
     * Paths to the tool, project and event setting files; none of them has a default.
     */
    private String toolSettingFilePath;
    private String projectSettingFilePath;
    private String eventSettingFilePath;

    private String defaultSettingDir;

    private String version;
    private String specialThanks;
    private String displayFont;
    private String excelFont;

    /**
     * Starts at 0 when it is not set, not at MAX_CLOB_LENGTH_DEFAULT.
     */
    private int maxClobLength;

    /**
     * Names that the ng lists hold; null until they are set.
     */
    private List<String> ngTableNames;
    private List<String> ngSchemaNames;

    /**
     * Sheet names used for input, output and comparison; null until they are set.
     */
    private String inputSheetName;
    private String outputSheetName;
    private String compareSheetName;

    private String workDir;

    /**
     * Held as a single string, not a list; any splitting happens in whatever code reads it.
     */
    private String commonColumnNames;

    // DataSource settings.
    private String username;
    private String password;
    private String url;

    private String driverClassName;

    /**
     * Kept as one raw string; this class does not parse it.
     */
    private String connectionProperties;

    private String schemaName;

    private String type;

    /**
     * False by default, so the configuration is writable unless it is set otherwise.
     */
    private boolean readonly = false;

    // Parameters per event.
    private EventParameter.ActionPattern actionPattern = EventParameter.ActionPattern.REG_UPDATE;
    private EventParameter.RegMode regMode = EventParameter.RegMode.MERGE;

    /**
     * Off by default, like EventParameter.autoNumber.
     */
    private boolean outputFileAutoNumbering = false;

    /**
     * These lists and the map start as null, not empty, unlike the EventParameter lists. Callers
     * must check for null before iterating them.
     */
    private List<String> selectTableList = null;
    /**
     * The project-scope and event-scope lists are stored separately from noCompareTableColumnList.
     * This class never combines them; that is left to whoever sets the fields.
     */
    private List<String> pjScopeNoCompareTableColumnList = null;
    private List<String> evScopeNoCompareTableColumnList = null;
    private List<String> noCompareTableColumnList = null;
    /**
     * Null until it is set; the meaning of its keys and values is defined where it is filled.
     */
    private Map<String, String> conditionMap = null;

    /**
     * @return the toolSettingFilePath.
     */
    public String getToolSettingFilePath() {
        return toolSettingFilePath;
    }

    /**
     * @param toolSettingFilePath the toolSettingFilePath to set.
     */
    public void setToolSettingFilePath(String toolSettingFilePath) {
        this.toolSettingFilePath = toolSettingFilePath;
    }

    /**
     * @return the projectSettingFilePath.
     */
    public String getProjectSettingFilePath() {
        return projectSettingFilePath;
    }

    /**
     * @param projectSettingFilePath the projectSettingFilePath to set.
     */
    public void setProjectSettingFilePath(String projectSettingFilePath) {
        this.projectSettingFilePath = projectSettingFilePath;
    }

    /**
     * @return the eventSettingFilePath.
     */
    public String getEventSettingFilePath() {
        return eventSettingFilePath;
    }

    /**
     * @param eventSettingFilePath the eventSettingFilePath to set.
     */
    public void setEventSettingFilePath(String eventSettingFilePath) {
        this.eventSettingFilePath = eventSettingFilePath;
    }

    /**
     * @return the defaultSettingDir.
     */
    public String getDefaultSettingDir() {
        return defaultSettingDir;
    }

    /**
     * @param defaultSettingDir the defaultSettingDir to set.
     */
    public void setDefaultSettingDir(String defaultSettingDir) {
        this.defaultSettingDir = defaultSettingDir;
    }

    /**
     * @return the workDir.
     */
    public String getWorkDir() {
        return workDir;
    }

    /**
     * @param workDir the workDir to set.
     */
    public void setWorkDir(String workDir) {
        this.workDir = workDir;
    }

    /**
     * @return the version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the specialThanks.
     */
    public String getSpecialThanks() {
        return specialThanks;
    }

    /**
     * @param specialThanks the specialThanks to set.
     */
    public void setSpecialThanks(String specialThanks) {
        this.specialThanks = specialThanks;
    }

    /**
     * @return the displayFont.
     */
    public String getDisplayFont() {
        return displayFont;
    }

    /**
     * @param displayFont the displayFont to set.
     */
    public void setDisplayFont(String displayFont) {
        this.displayFont = displayFont;
    }

    /**
     * @return the excelFont.
     */
    public String getExcelFont() {
        return excelFont;
    }

    /**
     * @param excelFont the excelFont to set.
     */
    public void setExcelFont(String excelFont) {
        this.excelFont = excelFont;
    }

    /**
     * @return the ngTableNames.
     */
    public List<String> getNgTableNames() {
        return ngTableNames;
    }

    /**
     * @param ngTableNames the ngTableNames to set.
     */
    public void setNgTableNames(List<String> ngTableNames) {
        this.ngTableNames = ngTableNames;
    }

    /**
     * @return the ngSchemaNames.
     */
    public List<String> getNgSchemaNames() {
        return ngSchemaNames;
    }

    /**
     * @param ngSchemaNames the ngSchemaNames to set.
     */
    public void setNgSchemaNames(List<String> ngSchemaNames) {
        this.ngSchemaNames = ngSchemaNames;
    }

    /**
     * @return the inputSheetName.
     */
    public String getInputSheetName() {
        return inputSheetName;
    }

    /**
     * @param inputSheetName the inputSheetName to set.
     */
    public void setInputSheetName(String inputSheetName) {
        this.inputSheetName = inputSheetName;
    }

    /**
     * @return the outputSheetName.
     */
    public String getOutputSheetName() {
        return outputSheetName;
    }

    /**
     * @param outputSheetName the outputSheetName to set.
     */
    public void setOutputSheetName(String outputSheetName) {
        this.outputSheetName = outputSheetName;
    }

    /**
     * @return the compareSheetName.
     */
    public String getCompareSheetName() {
        return compareSheetName;
    }

    /**
     * @param compareSheetName the compareSheetName to set.
     */
    public void setCompareSheetName(String compareSheetName) {
        this.compareSheetName = compareSheetName;
    }

    /**
     * @return the commonColumnNames.
     */
    public String getCommonColumnNames() {
        return commonColumnNames;
    }

    /**
     * @param commonColumnNames the commonColumnNames to set.
     */
    public void setCommonColumnNames(String commonColumnNames) {
        this.commonColumnNames = commonColumnNames;
    }

    /**
     * @return the username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username the username to set.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the driverClassName.
     */
    public String getDriverClassName() {
        return driverClassName;
    }

    /**
     * @param driverClassName the driverClassName to set.
     */
    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    /**
     * @return the connectionProperties.
     */
    public String getConnectionProperties() {
        return connectionProperties;
    }

    /**
     * @param connectionProperties the connectionProperties to set.
     */
    public void setConnectionProperties(String connectionProperties) {
        this.connectionProperties = connectionProperties;
    }

    /**
     * @return the schemaName.
     */
    public String getSchemaName() {
        return schemaName;
    }

    /**
     * @param schemaName the schemaName to set.
     */
    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * @return the type.
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the actionPattern.
     */
    public EventParameter.ActionPattern getActionPattern() {
        return actionPattern;
    }

    /**
     * @param actionPattern the actionPattern to set.
     */
    public void setActionPattern(EventParameter.ActionPattern actionPattern) {
        this.actionPattern = actionPattern;
    }

    /**
     * @return the regMode.
     */
    public EventParameter.RegMode getRegMode() {
        return regMode;
    }

    /**
     * @param regMode the regMode to set.
     */
    public void setRegMode(EventParameter.RegMode regMode) {
        this.regMode = regMode;
    }

    /**
     * @return the outputFileAutoNumbering.
     */
    public boolean getOutputFileAutoNumbering() {
        return outputFileAutoNumbering;
    }

    /**
     * @param outputFileAutoNumbering the outputFileAutoNumbering to set.
     */
    public void setOutputFileAutoNumbering(boolean outputFileAutoNumbering) {
        this.outputFileAutoNumbering = outputFileAutoNumbering;
    }

    /**
     * @return the selectTableList.
     */
    public List<String> getSelectTableList() {
        return selectTableList;
    }

    /**
     * @param selectTableList the selectTableList to set.
     */
    public void setSelectTableList(List<String> selectTableList) {
        this.selectTableList = selectTableList;
    }

    /**
     * @return the pjScopeNoCompareTableColumnList.
     */
    public List<String> getPjScopeNoCompareTableColumnList() {
        return pjScopeNoCompareTableColumnList;
    }

    /**
     * @param pjScopeNoCompareTableColumnList the pjScopeNoCompareTableColumnList to set.
     */
    public void setPjScopeNoCompareTableColumnList(List<String> pjScopeNoCompareTableColumnList) {
        this.pjScopeNoCompareTableColumnList = pjScopeNoCompareTableColumnList;
    }

    /**
     * @return the evScopeNoCompareTableColumnList.
     */
    public List<String> getEvScopeNoCompareTableColumnList() {
        return evScopeNoCompareTableColumnList;
    }

    /**
     * @param evScopeNoCompareTableColumnList the evScopeNoCompareTableColumnList to set.
     */
    public void setEvScopeNoCompareTableColumnList(List<String> evScopeNoCompareTableColumnList) {
        this.evScopeNoCompareTableColumnList = evScopeNoCompareTableColumnList;
    }

    /**
     * @return the noCompareTableColumnList.
     */
    public List<String> getNoCompareTableColumnList() {
        return noCompareTableColumnList;
    }

    /**
     * @param noCompareTableColumnList the noCompareTableColumnList to set.
     */
    public void setNoCompareTableColumnList(List<String> noCompareTableColumnList) {
        this.noCompareTableColumnList = noCompareTableColumnList;
    }

    /**
     * @return the conditionMap.
     */
    public Map<String, String> getConditionMap() {
        return conditionMap;
    }

    /**
     * @param conditionMap the conditionMap to set.
     */
    public void setConditionMap(Map<String, String> conditionMap) {
        this.conditionMap = conditionMap;
    }

    /**
     * @return the readonly
     */
    public boolean isReadonly() {
        return readonly;
    }

    /**
     * @param readonly the readonly to set
     */
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    /**
     * @return the maxClobLength.
     */
    public int getMaxClobLength() {
        return maxClobLength;
    }

    /**
     * @param maxClobLength the maxClobLength to set.
     */
    public void setMaxClobLength(int maxClobLength) {
        this.maxClobLength = maxClobLength;
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Configuration [toolSettingFilePath=");
        builder.append(toolSettingFilePath);
        builder.append(", projectSettingFilePath=");
        builder.append(projectSettingFilePath);
        builder.append(", eventSettingFilePath=");
        builder.append(eventSettingFilePath);
        builder.append(", defaultSettingDir=");
        builder.append(defaultSettingDir);
        builder.append(", version=");
        builder.append(version);
        builder.append(", specialThanks=");
        builder.append(specialThanks);
        builder.append(", displayFont=");
        builder.append(displayFont);
        builder.append(", excelFont=");
        builder.append(excelFont);
        builder.append(", ngTableNames=");
        builder.append(ngTableNames);
        builder.append(", ngSchemaNames=");
        builder.append(ngSchemaNames);
        builder.append(", inputSheetName=");
        builder.append(inputSheetName);
        builder.append(", outputSheetName=");
        builder.append(outputSheetName);
        builder.append(", compareSheetName=");
        builder.append(compareSheetName);
        builder.append(", commonColumnNames=");
        builder.append(commonColumnNames);
        builder.append(", username=");
        builder.append(username);
        builder.append(", password=");
        // The password is masked, as the connection log masks it.
        builder.append("********");
        builder.append(", url=");
        builder.append(url);
        builder.append(", driverClassName=");
        builder.append(driverClassName);
        builder.append(", connectionProperties=");
        builder.append(connectionProperties);
        builder.append(", schemaName=");
        builder.append(schemaName);
        builder.append(", regMode=");
        builder.append(regMode);
        builder.append(", outputFileAutoNumbering=");
        builder.append(outputFileAutoNumbering);
        builder.append(", selectTableList=");
        builder.append(selectTableList);
        builder.append(", pjScopeNoCompareTableColumnList=");
        builder.append(pjScopeNoCompareTableColumnList);
        builder.append(", evScopeNoCompareTableColumnList=");
        builder.append(evScopeNoCompareTableColumnList);
        builder.append(", noCompareTableColumnList=");
        builder.append(noCompareTableColumnList);
        builder.append(", conditionMap=");
        builder.append(conditionMap);
        builder.append(", readonly=");
        builder.append(readonly);
        builder.append(", maxClobLength=");
        builder.append(maxClobLength);
        builder.append("]");
        return builder.toString();
    }

}
