/*
 * Builds sets of not-allowed schema and table names from the configuration once, when the checker
 * is constructed, and then answers membership questions against them. The schema check reads the
 * configured schema name and trims it, and the table check tests whatever name the caller passes
 * in.
 */
package com.ixlelia.perfume.core;

import com.ixlelia.perfume.config.Configuration;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ConfigurationChecker { 
	
    Configuration config;
    /**
     * Copies of the configured NG name lists. Duplicates collapse into one entry, and lookups are
     * exact, case-sensitive string matches.
     */
    Set<String> ngSchemaSet;
    Set<String> ngTableSet;
    public ConfigurationChecker(Configuration config){
        this.config = config;
        this.ngSchemaSet = new HashSet<String>();
        List<String> ngSchemaNames = this.config.getNgSchemaNames();
        for(String ngSchema :ngSchemaNames){
            this.ngSchemaSet.add(ngSchema);
        }
        this.ngTableSet = new HashSet<String>();
        List<String> ngTableNames = this.config.getNgTableNames();
        for(String ngTable :ngTableNames){
            this.ngTableSet.add(ngTable);
        }
    }
    
    public boolean disconnectSchema(){
        // Surrounding whitespace is stripped and a null name becomes empty, so a blank or unset
        // schema never counts as NG.
        String schema = StringUtils.trimToEmpty(this.config.getSchemaName());
        if(schema.length()==0){
            return false;
        }else{
            return this.ngSchemaSet.contains(schema);
        }
    }
    
    public boolean disconnectTable(String tableName){
        // The name is matched as given, without trimming, so " T1" does not match "T1". It must be
        // non-null, because length() is called on it.
        if(tableName.length()==0){
            return false;
        }else{
            return this.ngTableSet.contains(tableName);
        }
    }
}
