/*
 * Holds the rtpt.admin settings: the admin mount path, a switch that turns off the web pages, and
 * the environment used when a request names none.
 */
package la.renzhen.rtpt.admin.boot.starter;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("rtpt.admin")
public class CenterServerProperties {
    private String contextPath = "/rtpt";
    private boolean disableWebUi = false;
    private String defaultEnvironment = "default";
}
