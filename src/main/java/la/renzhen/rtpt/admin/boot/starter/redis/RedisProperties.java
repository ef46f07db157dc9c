/*
 * Redis connection settings bound from rtpt.admin.redis, plus a module name and a nested Pool
 * group bound from rtpt.admin.redis.pool.
 */
package la.renzhen.rtpt.admin.boot.starter.redis;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("rtpt.admin.redis")
public class RedisProperties {
    private String host = "localhost";
    private int port = 6379;
    private String url;
    private int timeout = 2000;
    private int database = 0;
    private String password;
    private String module = "rtpt";
    /**
     * Created up front so nested pool properties bind into an existing object, and its defaults
     * apply when none are given.
     */
    private Pool pool = new Pool();

    @Data
    public static class Pool {
        private int maxActive = 8;
        private int maxIdle = 8;
        private int minIdle = 0;
        private long maxWait = -1;
    }
}
