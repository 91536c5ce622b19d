/*
 * Carries the settings for one event: registration mode, action pattern, file name, an auto-number
 * flag and two lists of table and column names. Each field starts with a usable default and has a
 * plain getter and setter; toString prints all six fields.
 */
package com.ixlelia.perfume;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Parameters per event.
 * </p>
 */
public class EventParameter {

    /**
     * Regsiterd Mode.
     */
    public enum RegMode {
        MERGE,
        REPLACE;
    }

    /**
     * ActionPattern Mode.
     */
    public enum ActionPattern {
        REG_UPDATE,
        SELECT,
        COMPARE,
        SELECT_COMPARE;
    }

    /**
     * Defaults are MERGE with REG_UPDATE, an empty file name, auto numbering off and empty lists,
     * so a fresh instance returns no null from its getters unless a setter stores null.
     */
    private RegMode mode = RegMode.MERGE;

    private ActionPattern act = ActionPattern.REG_UPDATE;

    private String fileName = "";

    private boolean autoNumber = false;

    private List<String> includeTableName = new ArrayList<String>();

    private List<String> noCompareTableColumnName = new ArrayList<String>();

    public ActionPattern getAct() {
        return act;
    }

    public void setAct(ActionPattern act) {
        this.act = act;
    }

    public RegMode getMode() {
        return mode;
    }

    public void setMode(RegMode mode) {
        this.mode = mode;
    }

    public String getFileName() {
        return fileName;

    }

    public void setFileName(String fileName) {
        this.fileName = fileName;

    }

    public boolean isAutoNumber() {
        return autoNumber;
    }

    public void setAutoNumber(boolean autoNumber) {
        this.autoNumber = autoNumber;

    }

    public List<String> getIncludeTableName() {
        // Returns the stored list itself, so changes made through it change this object.
        return includeTableName;
    }

    public void setIncludeTableName(List<String> includeTableName) {
        // Keeps the caller's list reference; passing null replaces the empty default.
        this.includeTableName = includeTableName;
    }

    public List<String> getNoCompareTableColumnName() {
        return noCompareTableColumnName;
    }

    public void setNoCompareTableColumnName(List<String> noCompareTableColumnName) {
        this.noCompareTableColumnName = noCompareTableColumnName;
    }

    @Override
    public String toString() {
        // With the defaults this yields EventParameter [mode=MERGE, act=REG_UPDATE, fileName=,
        // autoNumber=false, includeTableName=[], noCompareTableColumnName=[]].
        StringBuilder builder = new StringBuilder();
        builder.append("EventParameter [mode=");
        builder.append(mode);
        builder.append(", act=");
        builder.append(act);
        builder.append(", fileName=");
        builder.append(fileName);
        builder.append(", autoNumber=");
        builder.append(autoNumber);
        builder.append(", includeTableName=");
        builder.append(includeTableName);
        builder.append(", noCompareTableColumnName=");
        builder.append(noCompareTableColumnName);
        builder.append("]");
        return builder.toString();

    }

}
