/*
 * Builds one JDBC connection pool when the class is first loaded and hands out connections from
 * it. The static block takes the configuration from the Container, loading it if absent, and falls
 * back to built-in test settings when no driver class is configured. It then registers the driver
 * and wraps a DriverManager factory in a stack-based pool. Readers in this package take their
 * connections from getConnection.
 */
package com.ixlelia.perfume.core.db;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.PerfumeException;
import com.ixlelia.perfume.config.Configuration;
import com.ixlelia.perfume.config.ConfigurationLoader;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;

/**
 * 共通DB接続設定を行うクラスです。
 */
public class DBConnectionManager {

    /** テスト用DB接続先URL */
    private static String URL_FOR_TEST = "jdbc:postgresql:yakiniku";

    /** テスト用ユーザーID */
    private static String USER_FOR_TEST = "test_user";

    /** テスト用パスワード */
    private static String PASSWORD_FOR_TEST = "PASSWORD_PLACEHOLDER";

    /** テスト用ドライバクラス名 */
    private static String DRIVER_NAME_FOR_TEST = "org.postgresql.Driver";

    /** コネクションプール */
    private static DataSource poolDs;

    /**
     * These are the keys for the user name and password in the driver properties, and the
     * separator between extra connection settings.
     */
    private static final String PROP_NAME_USER = "user";
    private static final String PROP_NAME_PASSWORD = "password";
    private static final String DELIMITER = ",";

    private static Log log = LogFactory.getLog(DBConnectionManager.class);

    static {
        // Any failure here is logged and rethrown as PerfumeException, which fails class
        // initialisation, so later uses of this class fail too.
        try {
            Configuration config = Container.getInstance().getConfig();
            if(config == null) {
                ConfigurationLoader configLoader = ConfigurationLoader.getInstance();
                config = configLoader.loadConfiguration();
            }

            // A blank driver class name triggers the test settings, and all four connection values
            // are overwritten, including any URL or user that was configured.
            if(StringUtils.isBlank(config.getDriverClassName())) {
                // テスト用接続情報をセット
                config.setDriverClassName(DRIVER_NAME_FOR_TEST);
                config.setUrl(URL_FOR_TEST);
                config.setUsername(USER_FOR_TEST);
                config.setPassword(PASSWORD_FOR_TEST);
                // No further connection properties, so the split below gives no entry.
                config.setConnectionProperties("");

                if(log.isInfoEnabled()) {
                    log.info("テスト用の接続情報を設定しました。");
                    log.info("接続ドライバ名： " + config.getDriverClassName());
                    log.info("接続先URL     ： " + config.getUrl());
                    log.info("接続ユーザ    ： " + config.getUsername());
                    log.info("接続パスワード： " + "********");
                    log.info("その他接続情報： " + config.getConnectionProperties());
                }
            } else {
                if(log.isInfoEnabled()) {
                    log.info("**************** 接続情報取得 *******************");
                    log.info("接続ドライバ名： " + config.getDriverClassName());
                    log.info("接続先URL     ： " + config.getUrl());
                    log.info("接続ユーザ    ： " + config.getUsername());
                    log.info("接続パスワード： " + "********");
                    log.info("その他接続情報： " + config.getConnectionProperties());
                    log.info("*************************************************");
                }
            }
            // Loading the driver class lets it register itself with DriverManager, which the
            // connection factory below relies on.
            Class.forName(config.getDriverClassName());

            Properties prop = new Properties();
            prop.put(PROP_NAME_USER, config.getUsername());
            prop.put(PROP_NAME_PASSWORD, config.getPassword());
            // Extra settings are comma-separated key=value pairs. Example: "ssl=true, loginTimeout
            // = 5" yields ssl and loginTimeout with trimmed keys and values. An entry without
            // exactly one equals sign, such as "a=b=c" or an empty string, is skipped.
            String[] properties = config.getConnectionProperties().split(DELIMITER);
            for(String property: properties) {
                String[] keyValue = property.split("=");
                if(keyValue.length == 2) {
                    prop.put(StringUtils.trimToEmpty(keyValue[0]), StringUtils.trimToEmpty(keyValue[1]));
                }
            }

            String validationQuery = null;
            ConnectionFactory conFactory = new DriverManagerConnectionFactory(config.getUrl(), prop);
            ObjectPool pool = new StackObjectPool();
            // The PoolableConnectionFactory constructor registers itself as the pool's object
            // factory, so the instance need not be kept. With a null validation query, connections
            // are not tested, and the two false flags make them read-write with auto-commit off.
            new PoolableConnectionFactory(conFactory, pool, null, validationQuery, false, false);
            poolDs = new PoolingDataSource(pool);

        } catch (Exception e) {
            log.error("データソースの作成に失敗しました。", e);
            throw new PerfumeException(e);
        }
    }

    /**
     * acquire connection
     */
    public synchronized static Connection getConnection() {
        // The method is synchronized, so threads take connections from the pool one at a time; a
        // pool failure is logged and rethrown as PerfumeException.
        try {
            return poolDs.getConnection();
        } catch (SQLException e) {
            log.error("コネクションの取得に失敗しました。", e);
            throw new PerfumeException(e);
        }
    }
}
