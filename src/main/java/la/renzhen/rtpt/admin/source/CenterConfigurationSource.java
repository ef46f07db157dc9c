/*
 * The storage contract that the admin controller calls, implemented on Consul, on a database table
 * and on Redis.
 */
package la.renzhen.rtpt.admin.source;

import java.util.List;

/**
 * 配置项的存储：environments() 按名称排序；loadAll() 返回环境中key以prefix开头的配置项，按key排序；
 * set() 添加或替换同一环境中相同key的配置项
 */
public interface CenterConfigurationSource {

    List<String> environments();

    List<ConfigElement> loadAll(String env, String prefix);

    void set(ConfigElement element);

    void del(String env, String key);
}
