/*
 * Builds a JDBC-backed CenterConfigurationSource when rtpt.admin.jdbc properties are present and
 * no other source exists. It runs after Spring Boot's DataSource auto-configuration, so an
 * existing DataSource bean is visible when it runs. The JdbcTemplate it wraps can come from three
 * places. It is either a dedicated Druid pool built from rtpt.admin.jdbc.url, the application's
 * own DataSource when that url is blank, or a Druid pool built from the spring.datasource.* values
 * when there is no DataSource bean either.
 */
package la.renzhen.rtpt.admin.boot.starter.jdbc;

import com.alibaba.druid.pool.DruidDataSource;

import java.sql.SQLException;

import javax.sql.DataSource;

import la.renzhen.rtpt.admin.boot.conditional.ConditionalOnPrefixProperty;
import la.renzhen.rtpt.admin.boot.starter.CenterServerAutoConfigruation;
import la.renzhen.rtpt.admin.source.CenterConfigurationSource;
import la.renzhen.rtpt.admin.source.jdbc.JDBCCenterConfigurationSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

@Configuration
@EnableConfigurationProperties(JdbcProperties.class)
@AutoConfigureBefore(CenterServerAutoConfigruation.class)
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
@ConditionalOnMissingBean(CenterConfigurationSource.class)
@ConditionalOnPrefixProperty("rtpt.admin.jdbc")
public class JdbcSourceAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(JdbcSourceAutoConfiguration.class);
    @Bean
    public CenterConfigurationSource jdbcConfig(Environment env, JdbcProperties config, @Autowired(required = false) DataSource dataSource) throws SQLException{
        // A blank or missing rtpt.admin.jdbc.url switches to the application's database settings.
        if (!StringUtils.hasText(config.getUrl())){
            // An existing DataSource bean is used as is, so none of the pool settings below are
            // applied to it.
            if (dataSource != null){
                return new JDBCCenterConfigurationSource(new JdbcTemplate(dataSource));
            }
            // With no DataSource bean, the spring.datasource.* values are copied into the
            // JdbcProperties bean itself; Environment.getProperty yields null for any that are not
            // set.
            config.setUrl(env.getProperty("spring.datasource.url"));
            config.setUsername(env.getProperty("spring.datasource.username"));
            config.setPassword(env.getProperty("spring.datasource.password"));
        }
        DruidDataSource druid = new DruidDataSource();
        // The null checks leave Druid's own value in place for any connection setting that was not
        // configured.
        if (config.getUsername() != null){
            druid.setUsername(config.getUsername());
        }
        if (config.getPassword() != null){
            druid.setPassword(config.getPassword());
        }
        if (config.getUrl() != null){
            druid.setUrl(config.getUrl());
        }
        if (config.getDriverClassName() != null){
            druid.setDriverClassName(config.getDriverClassName());
        }
        // Pool sizing, eviction and validation settings are copied from JdbcProperties without
        // checks, whatever values it holds.
        druid.setMaxActive(config.getMaxActive());
        druid.setInitialSize(config.getInitialSize());
        druid.setMaxWait(config.getMaxWait());
        druid.setMinIdle(config.getMinIdle());
        druid.setTimeBetweenEvictionRunsMillis(config.getTimeBetweenEvictionRunsMillis());
        druid.setMinEvictableIdleTimeMillis(config.getMinEvictableIdleTimeMillis());
        druid.setTestWhileIdle(config.isTestWhileIdle());
        druid.setTestOnBorrow(config.isTestOnBorrow());
        druid.setTestOnReturn(config.isTestOnReturn());
        druid.setPoolPreparedStatements(config.isPoolPreparedStatements());
        druid.setMaxOpenPreparedStatements(config.getMaxOpenPreparedStatements());
        // init() sets up the pool eagerly and declares SQLException, which propagates out of this
        // bean method and fails context startup.
        druid.init();
        return new JDBCCenterConfigurationSource(new JdbcTemplate(druid));
    }
}
