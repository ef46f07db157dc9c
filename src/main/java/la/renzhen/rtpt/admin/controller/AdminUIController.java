/*
 * Serves the admin web pages for browsing, adding and deleting configuration items per environment
 * through the shared CenterConfigurationSource. Every add or delete is also recorded in
 * changedKeys, and the home page uses that record to offer client notification. The notify action
 * then sends a GET to each discovered instance whose metadata carries X-RTPT-CONFIG-TOKEN, if a
 * DiscoveryClient is available, and clears the record. changedKeys lives on the controller
 * instance and is shared by all requests.
 */
package la.renzhen.rtpt.admin.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;

import la.renzhen.rtpt.admin.boot.starter.CenterServerProperties;
import la.renzhen.rtpt.admin.source.CenterConfigurationSource;
import la.renzhen.rtpt.admin.source.ConfigElement;
import la.renzhen.rtpt.admin.util.Strings;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.client.RestTemplate;

@Controller
@RequestMapping("${rtpt.admin.context-path:/rtpt}/ui")
public class AdminUIController {
    private static final Logger log = LoggerFactory.getLogger(AdminUIController.class);
    @Value("${rtpt.admin.context-path:/rtpt}")
    String contextPath;
    @Autowired
    CenterConfigurationSource configurationSource;
    @Autowired
    CenterServerProperties centerServerProperties;
    @Autowired(required = false)
    DiscoveryClient discoveryClient;
    /**
     * This list is synchronized because concurrent requests add to it; the shown code only checks
     * whether it is empty, so its entries act as a pending-change marker.
     */
    List<ConfigElement> changedKeys = Collections.synchronizedList(new ArrayList<>());

    protected void populateBase(HttpServletRequest request, Map<String, Object> model) {
        model.put("basePath", contextPath);
        // The env request parameter is passed along with the configured default environment, and
        // home reads the resolved value back from the model.
        model.put("activeEnv", Strings.empty(request.getParameter("env"), centerServerProperties.getDefaultEnvironment()));
        model.put("prefix", Strings.empty(request.getParameter("prefix")));
    }

    @RequestMapping(path = {"", "/"}, method = {RequestMethod.GET, RequestMethod.POST})
    public String home(HttpServletRequest request, Map<String, Object> model) {

        populateBase(request, model);
        // Reads back the values populateBase just stored, so the lookup uses the same env and
        // prefix the view shows; this relies on neither being stored as null.
        String prefix = model.get("prefix").toString();
        String env = model.get("activeEnv").toString();
        model.put("editable", true);
        model.put("envs", configurationSource.environments());
        model.put("items", configurationSource.loadAll(env, prefix));
        // The page offers client notification only while changes are pending since the last
        // notify.
        model.put("notifyClient", !changedKeys.isEmpty());
        return "rtpt/index";
    }

    @PostMapping("/add")
    public String add(@RequestParam("itemKey") String key,
                      @RequestParam("itemValue") String value,
                      @RequestParam(value = "itemEnv", required = false) String env,
                      @RequestParam(value = "itemInfo", required = false) String info) {
        String itemEnv = Strings.empty(env, centerServerProperties.getDefaultEnvironment());
        ConfigElement element = new ConfigElement(key, value, itemEnv, new Date(), info);
        configurationSource.set(element);
        changedKeys.add(element);
        // Redirects back to the list for the item's environment; for example, itemEnv prod gives
        // contextPath + /ui?env=prod.
        return "redirect:" + contextPath + "/ui?env=" + itemEnv;
    }

    @GetMapping("/del")
    public String del(@RequestParam("itemKey") String key, @RequestParam("itemEnv") String env) {
        // Deletions are recorded with an empty value and no date, so they count as pending changes
        // just like additions.
        changedKeys.add(new ConfigElement(key, "", env, null, ""));
        configurationSource.del(env, key);
        return "redirect:" + contextPath + "/ui?env=" + env;
    }

    @GetMapping("/notify")
    public String notifyClient() {
        if (discoveryClient != null) {
            log.info("管理段使用注册服务，通知客户端");
            notifyAllCenterClient();
        }
        // Cleared even without a DiscoveryClient, so the prompt disappears whether or not any
        // client was contacted.
        changedKeys.clear();
        return "redirect:" + contextPath + "/ui";
    }

    @SneakyThrows
    protected void notifyAllCenterClient() {
        List<ServiceInstance> serviceInstances = new ArrayList<>();
        for (String serviceId : this.discoveryClient.getServices()) {
            List<ServiceInstance> instances = discoveryClient.getInstances(serviceId);
            for (ServiceInstance instance : instances) {
                // Only instances that advertise this metadata key are notified; the token value
                // itself is not read here.
                if (instance.getMetadata().containsKey("X-RTPT-CONFIG-TOKEN")) {
                    log.debug("服务{}，{}使用配置中心", serviceId, instance.getUri().toString());
                    serviceInstances.add(instance);
                } else {
                    log.debug("服务{}，{}未使用动态配置中心", serviceId, instance.getUri().toString());
                }
            }
        }
        // Returns before any thread pool is created when no instance qualifies.
        if (serviceInstances.isEmpty()) {
            return;
        }
        ExecutorService executorService = Executors.newFixedThreadPool(5);
        // At most five notifications run at once. The latch counts every instance, so 12 instances
        // give a count of 12, which reaches zero only after all finish, failed ones included,
        // because countDown runs in finally.
        CountDownLatch latch = new CountDownLatch(serviceInstances.size());
        List<Future<?>> futures = new ArrayList<>();
        for (ServiceInstance serviceInstance : serviceInstances) {
            futures.add(executorService.submit(() -> {
                try {
                    notifyService(serviceInstance);
                } finally {
                    latch.countDown();
                }
            }));
        }
        latch.await();
        executorService.shutdown();
        // get() rethrows the first notification failure wrapped in ExecutionException, out of the
        // notify request, and changedKeys is then left uncleared.
        for (Future<?> future : futures) {
            future.get();
        }
    }

    protected void notifyService(ServiceInstance serviceInstance) {

        log.info("通知服务{},{}刷新服务", serviceInstance.getServiceId(), serviceInstance.getUri().toString());
        RestTemplate restTemplate = new RestTemplate();
        // Sends a GET to the instance's base URI with an empty request callback and reads only the
        // status code; RestTemplate's default error handler throws on 4xx and 5xx responses.
        restTemplate.execute(serviceInstance.getUri(), HttpMethod.GET, r -> {
        }, ClientHttpResponse::getStatusCode);
    }


}
