/*
 * Spring Boot test of the admin pages, client notification and JSON API, run on the example
 * application with the JDBC source. The H2 database gets its schema from the classpath script on
 * first connect. A JDK HttpServer on a random port acts as the client applications. It is
 * registered twice through Spring Cloud's simple discovery properties, records the Host header of
 * each request, and answers with the status held in a static field. The shared storage check is
 * inherited from SourceContract.
 */
package la.renzhen.rtpt.admin.controller;

import static org.assertj.core.api.Assertions.*;
import static org.hamcrest.Matchers.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import la.renzhen.rtpt.admin.source.SourceContract;
import la.renzhen.rtpt.admin.source.jdbc.JDBCCenterConfigurationSource;
import la.renzhen.rtpt.example.ExampleApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 页面、通知和接口；存储为Druid连接的H2
 */
@SpringBootTest(classes = ExampleApplication.class, properties =
        "rtpt.admin.jdbc.url=jdbc:h2:mem:rtpt;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:rtpt/schema.sql'")
@AutoConfigureMockMvc
class AdminUITest extends SourceContract {
    /**
     * This is a copy-on-write list because the server's handler thread adds entries while the test
     * thread reads them.
     */
    static final List<String> notified = new CopyOnWriteArrayList<>();
    static HttpServer clients;
    /**
     * The status every client request receives; it is static so a test can switch it to 500 and
     * back between calls.
     */
    static int status = 200;
    @Autowired
    MockMvc mvc;

    AdminUITest() {
        super(JDBCCenterConfigurationSource.class);
    }

    @DynamicPropertySource
    static void clients(DynamicPropertyRegistry registry) throws Exception {
        clients = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        clients.createContext("/", exchange -> {
            notified.add(exchange.getRequestHeaders().getFirst("Host"));
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        clients.start();
        // 两个实例指向同一端口，以Host区分
        int port = clients.getAddress().getPort();
        String instances = "spring.cloud.discovery.client.simple.instances.";
        registry.add(instances + "orders[0].uri", () -> "http://localhost:" + port);
        // Only orders carries the token metadata and billing has none. The notify test relies on
        // this to check which instance is called.
        registry.add(instances + "orders[0].metadata[X-RTPT-CONFIG-TOKEN]", () -> "token");
        registry.add(instances + "billing[0].uri", () -> "http://127.0.0.1:" + port);
    }

    ResultActions add(String key, String value, String env) throws Exception {
        return mvc.perform(post("/rtpt/ui/add").param("itemKey", key).param("itemValue", value).param("itemEnv", env));
    }

    @Test
    void pageAddsListsAndDeletes() throws Exception {
        // The root path redirects to the UI, and each add redirects back to the list page for the
        // item's environment.
        mvc.perform(get("/rtpt")).andExpect(redirectedUrl("/rtpt/ui"));
        add("app.name", "a", "ui-dev").andExpect(redirectedUrl("/rtpt/ui?env=ui-dev"));
        add("db.url", "b", "ui-dev");
        add("app.name", "c", "ui-prod");
        // A post without itemKey is rejected with 400.
        mvc.perform(post("/rtpt/ui/add").param("itemValue", "a")).andExpect(status().isBadRequest());

        // The prefix app. narrows ui-dev to the single app.name item. In the rendered delete link,
        // the & is escaped as &amp;.
        mvc.perform(get("/rtpt/ui").param("env", "ui-dev").param("prefix", "app."))
                .andExpect(model().attribute("envs", hasItems("ui-dev", "ui-prod")))
                .andExpect(model().attribute("items", contains(hasProperty("value", is("a")))))
                .andExpect(content().string(containsString("/rtpt/ui/del?itemKey=app.name&amp;itemEnv=ui-dev")));

        mvc.perform(get("/rtpt/ui/del").param("itemKey", "app.name").param("itemEnv", "ui-dev"))
                .andExpect(redirectedUrl("/rtpt/ui?env=ui-dev"));
        mvc.perform(get("/rtpt/ui").param("env", "ui-dev"))
                .andExpect(model().attribute("items", contains(hasProperty("key", is("db.url")))));
    }

    @Test
    void notifyReachesOnlyClientsWithToken() throws Exception {
        add("notify.key", "a", null);
        // With the clients answering 500, the notify request fails and the exception comes out of
        // perform.
        status = 500;
        assertThatThrownBy(() -> mvc.perform(get("/rtpt/ui/notify")));
        status = 200;
        notified.clear();
        // After the failed notify, the page still shows notifyClient as true. Only the successful
        // notify below clears it.
        mvc.perform(get("/rtpt/ui")).andExpect(model().attribute("notifyClient", true));

        mvc.perform(get("/rtpt/ui/notify")).andExpect(redirectedUrl("/rtpt/ui"));
        assertThat(notified).containsExactly("localhost:" + clients.getAddress().getPort());
        mvc.perform(get("/rtpt/ui")).andExpect(model().attribute("notifyClient", false));
    }

    @Test
    void apiAddsListsAndDeletes() throws Exception {
        mvc.perform(post("/rtpt/api/items").param("itemKey", "api.key").param("itemValue", "v").param("itemEnv", "api-dev"))
                .andExpect(jsonPath("$.env").value("api-dev"));
        mvc.perform(get("/rtpt/api/envs")).andExpect(jsonPath("$").value(hasItems("api-dev")));
        mvc.perform(get("/rtpt/api/items").param("env", "api-dev").param("prefix", "api."))
                .andExpect(jsonPath("$[*].value").value(contains("v")));

        mvc.perform(delete("/rtpt/api/items").param("itemKey", "api.key").param("itemEnv", "api-dev")).andExpect(status().isOk());
        // Deleting the only item leaves the api-dev listing as an empty JSON array.
        mvc.perform(get("/rtpt/api/items").param("env", "api-dev")).andExpect(content().json("[]"));
    }
}
