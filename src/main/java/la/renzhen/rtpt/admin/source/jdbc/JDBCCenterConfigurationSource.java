/*
 * Implements the storage contract on the rtpt_config table through Spring's JdbcTemplate, with one
 * row per environment and key. Environment listing and key order come from SQL. Prefix filtering
 * happens in Java after the whole environment is loaded, and set is an update-then-insert upsert.
 */
package la.renzhen.rtpt.admin.source.jdbc;

import java.util.List;
import java.util.stream.Collectors;

import la.renzhen.rtpt.admin.source.CenterConfigurationSource;
import la.renzhen.rtpt.admin.source.ConfigElement;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 数据库存储，表结构见 rtpt/schema.sql
 */
public class JDBCCenterConfigurationSource implements CenterConfigurationSource {
    private final JdbcTemplate jdbcTemplate;

    public JDBCCenterConfigurationSource(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public List<String> environments() {
        // DISTINCT over the rows means an environment disappears once its last item is deleted.
        return jdbcTemplate.queryForList("SELECT DISTINCT item_env FROM rtpt_config ORDER BY item_env", String.class);
    }

    @Override
    public List<ConfigElement> loadAll(String env, String prefix) {
        // The prefix must not be null, because startsWith would throw. The empty prefix keeps
        // every row, and the SQL ORDER BY already gives the key order.
        return jdbcTemplate.query("SELECT item_key, item_value, item_env, update_time, item_info FROM rtpt_config WHERE item_env = ? ORDER BY item_key",
                (rs, i) -> new ConfigElement(rs.getString(1), rs.getString(2), rs.getString(3), rs.getTimestamp(4), rs.getString(5)), env)
                .stream().filter(e -> e.getKey().startsWith(prefix)).collect(Collectors.toList());
    }

    @Override
    public void set(ConfigElement e) {
        // The UPDATE runs first so an existing env and key pair keeps a single row. Only a zero
        // update count leads to the INSERT.
        if (jdbcTemplate.update("UPDATE rtpt_config SET item_value = ?, update_time = ?, item_info = ? WHERE item_env = ? AND item_key = ?",
                e.getValue(), e.getUpdateTime(), e.getInfo(), e.getEnv(), e.getKey()) == 0) {
            jdbcTemplate.update("INSERT INTO rtpt_config (item_env, item_key, item_value, update_time, item_info) VALUES (?, ?, ?, ?, ?)",
                    e.getEnv(), e.getKey(), e.getValue(), e.getUpdateTime(), e.getInfo());
        }
    }

    @Override
    public void del(String env, String key) {
        jdbcTemplate.update("DELETE FROM rtpt_config WHERE item_env = ? AND item_key = ?", env, key);
    }
}
