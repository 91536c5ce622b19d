/*
 * Picks the database-specific table reader, column metadata reader and vendor type-name map from
 * the configured database type, which is re-read through Container on every call. The type string
 * must equal "Postgres", "MySql" or "Oracle" exactly, case included; any other value makes each
 * public method return null. The three maps are filled once by the static initializer and are
 * handed out by reference, so they are shared by every caller.
 */
package com.ixlelia.perfume.core.db;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.core.model.ColumnMetaData;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory class for the DB access classes.<br/>
 * <br/>
 *
 */
public class DBObjectFactory {

    /** Postgres String constant */
    private static final String TYPE_POSTGRES = "Postgres";

    /** MySQL String constant */
    private static final String TYPE_MYSQL = "MySql";

    /** Oracle String constant */
    private static final String TYPE_ORACLE = "Oracle";

    /**
     * Lookups are case-sensitive HashMap gets, so keys must match the spelling the column reader
     * passes in: lowercase internal names here, except the uppercase CLOB and BLOB entries.
     */
    private static Map<String, ColumnMetaData.Types> postgresMap= new HashMap<String, ColumnMetaData.Types>();
    private static Map<String, ColumnMetaData.Types> mySQLMap = new HashMap<String, ColumnMetaData.Types>();
    private static Map<String, ColumnMetaData.Types> oracleMap = new HashMap<String, ColumnMetaData.Types>();

    static {
        /* PostgreSQL */
        postgresMap.put("bool", ColumnMetaData.Types.BOOLEAN);
        // Several vendor names collapse into one type; bpchar and varchar both become CHAR, and
        // int4 and int8 both become INTEGER.
        postgresMap.put("bpchar", ColumnMetaData.Types.CHAR);
        postgresMap.put("date", ColumnMetaData.Types.DATE);
        postgresMap.put("int4", ColumnMetaData.Types.INTEGER);
        postgresMap.put("int8", ColumnMetaData.Types.INTEGER);
        postgresMap.put("numeric", ColumnMetaData.Types.DECIMAL);
        postgresMap.put("timestamp", ColumnMetaData.Types.TIMESTAMP);
        postgresMap.put("varchar", ColumnMetaData.Types.CHAR);
        postgresMap.put("CLOB", ColumnMetaData.Types.CLOB);
        postgresMap.put("BLOB", ColumnMetaData.Types.BLOB);

        /* for MySQL */
        mySQLMap.put("CHAR", ColumnMetaData.Types.CHAR);
        // MySQL keys are all uppercase; BIT is treated as INTEGER rather than BOOLEAN, and FLOAT
        // and DOUBLE are treated as DECIMAL.
        mySQLMap.put("VARCHAR", ColumnMetaData.Types.CHAR);
        mySQLMap.put("TINYTEXT", ColumnMetaData.Types.CHAR);
        mySQLMap.put("MEDIUMTEXT", ColumnMetaData.Types.CHAR);
        mySQLMap.put("LONGTEXT", ColumnMetaData.Types.CHAR);
        mySQLMap.put("TEXT", ColumnMetaData.Types.CHAR);
        mySQLMap.put("BIT", ColumnMetaData.Types.INTEGER);
        mySQLMap.put("TINYINT", ColumnMetaData.Types.INTEGER);
        mySQLMap.put("SMALLINT", ColumnMetaData.Types.INTEGER);
        mySQLMap.put("MEDIUMINT", ColumnMetaData.Types.INTEGER);
        mySQLMap.put("INT", ColumnMetaData.Types.INTEGER);
        mySQLMap.put("BIGINT", ColumnMetaData.Types.INTEGER);
        mySQLMap.put("FLOAT", ColumnMetaData.Types.DECIMAL);
        mySQLMap.put("DOUBLE", ColumnMetaData.Types.DECIMAL);
        mySQLMap.put("DECIMAL", ColumnMetaData.Types.DECIMAL);
        mySQLMap.put("DATE", ColumnMetaData.Types.DATE);
        mySQLMap.put("DATETIME", ColumnMetaData.Types.TIMESTAMP);
        mySQLMap.put("TIMESTAMP", ColumnMetaData.Types.TIMESTAMP);
        mySQLMap.put("CLOB", ColumnMetaData.Types.CLOB);
        mySQLMap.put("BLOB", ColumnMetaData.Types.BLOB);

        /* for Oracle */
        oracleMap.put("CHAR", ColumnMetaData.Types.CHAR);
        // NUMBER always maps to DECIMAL, whatever its precision or scale.
        oracleMap.put("VARCHAR2", ColumnMetaData.Types.CHAR);
        oracleMap.put("NUMBER", ColumnMetaData.Types.DECIMAL);
        oracleMap.put("DATE", ColumnMetaData.Types.DATE);
        oracleMap.put("TIMESTAMP", ColumnMetaData.Types.TIMESTAMP);
        oracleMap.put("CLOB", ColumnMetaData.Types.CLOB);
        oracleMap.put("BLOB", ColumnMetaData.Types.BLOB);
    }

    /**
     * constructor
     */
    private DBObjectFactory() {
    }

    /**
     * Gets table meta data reader.<br/>
     * <br/>
     * @return table meta data reader
     */
    public static AbstractTableReader getTableReader() {
        // Stays null when the configured type matches none of the three constants, and that null
        // is returned to the caller.
        AbstractTableReader tableReader = null;
        String type = Container.getInstance().getConfig().getType();
        if (TYPE_POSTGRES.equals(type)) {
            tableReader = new TableReaderPostgres();
        } else if (TYPE_MYSQL.equals(type)) {
            tableReader = new TableReaderMySQL();
        } else if (TYPE_ORACLE.equals(type)) {
            tableReader = new TableReaderOracle();
        }
        return tableReader;
    }

    /**
     * Gets column meta data reader.<br/>
     * <br/>
     * @return column meta data reader
     */
    public static AbstractColumnMetaDataReader getColumnMetaDataReader() {
        AbstractColumnMetaDataReader columnMetaDataReader = null;
        String type = Container.getInstance().getConfig().getType();
        if (TYPE_POSTGRES.equals(type)) {
            columnMetaDataReader = new ColumnMetaDataReaderPostgres();
            // Only the Postgres and Oracle readers get a vendor flag set here; the MySQL reader
            // gets neither.
            columnMetaDataReader.setPostgres(true);
        } else if (TYPE_MYSQL.equals(type)) {
            columnMetaDataReader = new ColumnMetaDataReaderMySQL();
        } else if (TYPE_ORACLE.equals(type)) {
            columnMetaDataReader = new ColumnMetaDataReaderOracle();
            columnMetaDataReader.setOracle(true);
        }
        return columnMetaDataReader;
    }

    /**
     * Gets type map.<br/>
     * <br/>
     * @return type map
     */
    public static Map<String, ColumnMetaData.Types> getTypeMap() {
        // Null when the configured type matches no constant, so callers must handle a null map.
        String type = Container.getInstance().getConfig().getType();
        if (TYPE_POSTGRES.equals(type)) {
            return postgresMap;
        } else if (TYPE_MYSQL.equals(type)) {
            return mySQLMap;
        } else if (TYPE_ORACLE.equals(type)) {
            return oracleMap;
        }
        return null;
    }
}
