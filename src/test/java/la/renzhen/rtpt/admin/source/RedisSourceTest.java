/*
 * Runs the shared storage contract against the Redis source, which is expected to be injected when
 * rtpt.admin.redis.url points at localhost:6390.
 */
package la.renzhen.rtpt.admin.source;

import la.renzhen.rtpt.admin.source.redis.RedisCenterConfigurationSource;
import la.renzhen.rtpt.example.ExampleApplication;

import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = ExampleApplication.class, properties = "rtpt.admin.redis.url=localhost:6390")
class RedisSourceTest extends SourceContract {
    RedisSourceTest() {
        super(RedisCenterConfigurationSource.class);
    }
}
