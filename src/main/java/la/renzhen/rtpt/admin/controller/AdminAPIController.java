/*
 * JSON admin API, mounted at the configured context path plus /api, which is /rtpt/api by default.
 * Each handler reads its request parameters, substitutes the default environment from
 * CenterServerProperties when env is missing or empty, and then delegates to the injected
 * CenterConfigurationSource.
 */
package la.renzhen.rtpt.admin.controller;

import java.util.Date;
import java.util.List;

import la.renzhen.rtpt.admin.boot.starter.CenterServerProperties;
import la.renzhen.rtpt.admin.source.CenterConfigurationSource;
import la.renzhen.rtpt.admin.source.ConfigElement;
import la.renzhen.rtpt.admin.util.Strings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 管理接口，返回JSON
 */
@RestController
@RequestMapping("${rtpt.admin.context-path:/rtpt}/api")
public class AdminAPIController {
    @Autowired
    CenterConfigurationSource configurationSource;
    @Autowired
    CenterServerProperties centerServerProperties;

    @GetMapping("/envs")
    public List<String> envs() {
        return configurationSource.environments();
    }

    @GetMapping("/items")
    public List<ConfigElement> items(@RequestParam(value = "env", required = false) String env,
                                     @RequestParam(value = "prefix", required = false) String prefix) {
        // A missing prefix becomes "", so every key matches. A missing or empty env falls back to
        // defaultEnvironment: GET /rtpt/api/items with no parameters lists the whole "default"
        // environment.
        return configurationSource.loadAll(Strings.empty(env, centerServerProperties.getDefaultEnvironment()), Strings.empty(prefix));
    }

    @PostMapping("/items")
    public ConfigElement add(@RequestParam("itemKey") String key,
                             @RequestParam("itemValue") String value,
                             @RequestParam(value = "itemEnv", required = false) String env,
                             @RequestParam(value = "itemInfo", required = false) String info) {
        // The update time is stamped here on the server. The source replaces any item with the
        // same key in that environment, so a repeated POST overwrites the earlier one.
        ConfigElement element = new ConfigElement(key, value, Strings.empty(env, centerServerProperties.getDefaultEnvironment()), new Date(), info);
        configurationSource.set(element);
        return element;
    }

    @DeleteMapping("/items")
    public void del(@RequestParam("itemKey") String key, @RequestParam("itemEnv") String env) {
        // Unlike add, env is a required parameter here and gets no default.
        configurationSource.del(env, key);
    }
}
