/*
 * Provides a Redis-backed CenterConfigurationSource when rtpt.admin.redis properties are present
 * and no other source exists. jedisContent opens a pool from RedisProperties, takes one
 * connection, authenticates it and selects the database. That single Jedis bean is then passed to
 * RedisCenterConfigurationSource together with the module name.
 */
package la.renzhen.rtpt.admin.boot.starter.redis;

import la.renzhen.rtpt.admin.boot.conditional.ConditionalOnPrefixProperty;
import la.renzhen.rtpt.admin.source.CenterConfigurationSource;
import la.renzhen.rtpt.admin.source.redis.RedisCenterConfigurationSource;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

@Configuration
@EnableConfigurationProperties(RedisProperties.class)
@AutoConfigureBefore(RedisProperties.class)
@ConditionalOnMissingBean(CenterConfigurationSource.class)
@ConditionalOnPrefixProperty("rtpt.admin.redis")
public class RedisSourceAutoConfiguration {
    @Bean
    public Jedis jedisContent(RedisProperties config) {

        String host = config.getHost();
        int port = config.getPort();
        // A non-blank url overrides host and port and is parsed as host:port; for example,
        // localhost:6380 gives host localhost and port 6380.
        if (StringUtils.hasText(config.getUrl())) {
            HostAndPort hostAndPort = HostAndPort.parseString(config.getUrl());
            host = hostAndPort.getHost();
            port = hostAndPort.getPort();
        }
        int timeout = config.getTimeout();
        JedisPool pool = new JedisPool(jedisPoolConfig(config.getPool()), host, port, timeout);
        Jedis jedis = pool.getResource();
        // Attaching the pool as the data source makes jedis.close() return the connection to the
        // pool instead of closing the socket.
        jedis.setDataSource(pool);
        String passwd = config.getPassword();
        if (StringUtils.hasText(passwd)) {
            // Assert.isTrue throws IllegalArgumentException on any reply other than OK, which
            // fails bean creation.
            Assert.isTrue(jedis.auth(passwd).equalsIgnoreCase("OK"), "redis auth password is invalid");
        }
        // SELECT comes after AUTH because a password-protected server rejects commands from
        // unauthenticated connections.
        jedis.select(config.getDatabase());
        return jedis;
    }

    @Bean
    public CenterConfigurationSource redisSource (Jedis jedis,RedisProperties config) {
        return new RedisCenterConfigurationSource(jedis,config.getModule());
    }

    /**
     * Maps the Spring-style pool settings onto commons-pool fields, so maxActive becomes maxTotal
     * and maxWait becomes maxWaitMillis.
     */
    private JedisPoolConfig jedisPoolConfig(RedisProperties.Pool poolConfig) {
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxTotal(poolConfig.getMaxActive());
        config.setMaxIdle(poolConfig.getMaxIdle());
        config.setMinIdle(poolConfig.getMinIdle());
        config.setMaxWaitMillis(poolConfig.getMaxWait());
        return config;
    }
}
