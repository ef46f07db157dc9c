/*
 * Wires the admin server into Spring: it binds CenterServerProperties and imports the Consul,
 * Redis and JDBC source configurations, each of which backs off when a CenterConfigurationSource
 * bean already exists. It registers the API controller unconditionally and the UI controller only
 * when the web UI is enabled. It also adds a redirect from the context path to the UI page.
 */
package la.renzhen.rtpt.admin.boot.starter;

import la.renzhen.rtpt.admin.boot.starter.consul.ConsulSourceAutoConfiguration;
import la.renzhen.rtpt.admin.boot.starter.jdbc.JdbcSourceAutoConfiguration;
import la.renzhen.rtpt.admin.boot.starter.redis.RedisSourceAutoConfiguration;
import la.renzhen.rtpt.admin.controller.AdminAPIController;
import la.renzhen.rtpt.admin.controller.AdminUIController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * 配置中心服务端的自动配置类
 */
@Configuration
@EnableConfigurationProperties(CenterServerProperties.class)
@Import({ConsulSourceAutoConfiguration.class,RedisSourceAutoConfiguration.class,JdbcSourceAutoConfiguration.class})
public class CenterServerAutoConfigruation extends WebMvcConfigurerAdapter {
    private static final Logger log = LoggerFactory.getLogger(CenterServerAutoConfigruation.class);
    @Autowired
    CenterServerProperties config;

    @Bean
    public AdminAPIController adminAPIController(){
        return new AdminAPIController();
    }
    @Bean
    @ConditionalOnProperty(value = "rtpt.admin.disable-web-ui",matchIfMissing = true,havingValue = "false")
    public AdminUIController adminUIController(){
        return new AdminUIController();
    }

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        // Skips the redirect when the web UI is disabled, so the context path does not point at
        // pages that are not served.
        if (config.isDisableWebUi()){
            return;
        }
        String contextPath = config.getContextPath();
        // For a context path of /rtpt, a request to /rtpt is redirected to /rtpt/ui, the base
        // mapping of AdminUIController.
        registry.addViewController(contextPath).setViewName("redirect:"+contextPath+"/ui");
    }
}
