/*
 * Runs the shared storage contract against the Consul source, which is expected to be injected
 * once rtpt.admin.consul.address is set. A Consul agent must be running on localhost.
 */
package la.renzhen.rtpt.admin.source;

import la.renzhen.rtpt.admin.source.consul.ConsulCenterConfigurationSource;
import la.renzhen.rtpt.example.ExampleApplication;

import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = ExampleApplication.class, properties = "rtpt.admin.consul.address=localhost")
class ConsulSourceTest extends SourceContract {
    ConsulSourceTest() {
        super(ConsulCenterConfigurationSource.class);
    }
}
