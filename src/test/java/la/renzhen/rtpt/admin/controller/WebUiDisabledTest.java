/*
 * Boots the example application with the web pages switched off and the context path moved to
 * /cfg. It checks that only the JSON API still answers and that the storage contract holds for the
 * JDBC source. The jdbc url is set empty, and the schema is applied through Spring's SQL
 * initialization.
 */
package la.renzhen.rtpt.admin.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import la.renzhen.rtpt.admin.source.SourceContract;
import la.renzhen.rtpt.admin.source.jdbc.JDBCCenterConfigurationSource;
import la.renzhen.rtpt.example.ExampleApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 关闭页面、移动路径；存储用应用的DataSource
 */
@SpringBootTest(classes = ExampleApplication.class, properties = {"rtpt.admin.disable-web-ui=true", "rtpt.admin.context-path=/cfg",
        "rtpt.admin.jdbc.url=", "spring.sql.init.schema-locations=classpath:rtpt/schema.sql"})
@AutoConfigureMockMvc
class WebUiDisabledTest extends SourceContract {
    @Autowired
    MockMvc mvc;

    WebUiDisabledTest() {
        super(JDBCCenterConfigurationSource.class);
    }

    @Test
    void onlyApiAnswers() throws Exception {
        // Both the root redirect and the UI page give 404, while the API follows the moved path.
        mvc.perform(get("/cfg")).andExpect(status().isNotFound());
        mvc.perform(get("/cfg/ui")).andExpect(status().isNotFound());
        mvc.perform(get("/cfg/api/envs")).andExpect(status().isOk());
    }
}
