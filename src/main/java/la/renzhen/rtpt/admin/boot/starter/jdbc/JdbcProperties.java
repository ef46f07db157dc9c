/*
 * Database storage settings bound from rtpt.admin.jdbc: the connection URL, credentials, driver
 * class and pool tuning. Lombok's @Data generates the setters Spring uses to bind each field from
 * its kebab-case property, so maxActive is set by rtpt.admin.jdbc.max-active.
 */
package la.renzhen.rtpt.admin.boot.starter.jdbc;

import static com.alibaba.druid.pool.DruidAbstractDataSource.*;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 数据库存储的配置，连接池参数默认与Druid相同
 */
@Data
@ConfigurationProperties("rtpt.admin.jdbc")
public class JdbcProperties {
    private String url;
    private String username;
    private String password;
    private String driverClassName;
    private int maxActive = DEFAULT_MAX_ACTIVE_SIZE;
    private int initialSize = DEFAULT_INITIAL_SIZE;
    private long maxWait = DEFAULT_MAX_WAIT;
    private int minIdle = DEFAULT_MIN_IDLE;
    private long timeBetweenEvictionRunsMillis = DEFAULT_TIME_BETWEEN_EVICTION_RUNS_MILLIS;
    private long minEvictableIdleTimeMillis = DEFAULT_MIN_EVICTABLE_IDLE_TIME_MILLIS;
    private boolean testWhileIdle = DEFAULT_WHILE_IDLE;
    private boolean testOnBorrow = DEFAULT_TEST_ON_BORROW;
    private boolean testOnReturn = DEFAULT_TEST_ON_RETURN;
    /**
     * These two are given literal values instead of the statically imported constants used above.
     */
    private boolean poolPreparedStatements = false;
    private int maxOpenPreparedStatements = -1;
}
