/*
 * Consul settings bound from rtpt.admin.consul: the agent address and a module name used as the
 * key prefix.
 */
package la.renzhen.rtpt.admin.boot.starter.consul;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("rtpt.admin.consul")
public class ConsulProperties {
    private String address = "localhost";
    private String module = "rtpt";
}
