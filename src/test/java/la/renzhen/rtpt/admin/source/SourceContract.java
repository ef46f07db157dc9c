/*
 * Abstract JUnit test inherited by each storage test. The subclass passes the source class it
 * expects, and the single test checks that the injected source has that type. It then exercises
 * set, environments, loadAll and del on the environments dev and test, and removes everything
 * again at the end.
 */
package la.renzhen.rtpt.admin.source;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 各存储共同的行为，子类以各自的配置启动示例应用
 */
public abstract class SourceContract {
    private final Class<?> type;
    @Autowired
    protected CenterConfigurationSource source;

    protected SourceContract(Class<?> type) {
        this.type = type;
    }

    @Test
    void setListAndDelete() {
        assertThat(source).isInstanceOf(type);
        source.set(new ConfigElement("app.name", "first", "dev", new Date(), "name"));
        // A second set on the same env and key must replace the first item, not add a duplicate.
        source.set(new ConfigElement("app.name", "second", "dev", new Date(), "name"));
        source.set(new ConfigElement("db.url", "jdbc", "dev", new Date(), null));
        source.set(new ConfigElement("app.name", "other", "test", new Date(), null));

        // containsSubsequence lets the list hold other environments left behind by other tests in
        // a shared store.
        assertThat(source.environments()).containsSubsequence("dev", "test");
        assertThat(source.loadAll("dev", "")).extracting(ConfigElement::getKey, ConfigElement::getValue, ConfigElement::getInfo)
                .containsExactly(tuple("app.name", "second", "name"), tuple("db.url", "jdbc", null));
        assertThat(source.loadAll("dev", "db.")).extracting(ConfigElement::getKey).containsExactly("db.url");
        assertThat(source.loadAll("test", "")).extracting(ConfigElement::getValue).containsExactly("other");

        source.del("dev", "app.name");
        source.del("dev", "db.url");
        source.del("test", "app.name");
        assertThat(source.loadAll("dev", "")).isEmpty();
        // Both environments must vanish once their last item is deleted.
        assertThat(source.environments()).doesNotContain("dev", "test");
    }
}
