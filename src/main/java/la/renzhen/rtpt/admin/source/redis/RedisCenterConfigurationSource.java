/*
 * Implements the storage contract on one Jedis connection, with one hash per environment. Each
 * item is serialized whole with Jackson into the hash field named by its key. Reads take the whole
 * hash, then filter and sort in Java.
 */
package la.renzhen.rtpt.admin.source.redis;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import la.renzhen.rtpt.admin.source.CenterConfigurationSource;
import la.renzhen.rtpt.admin.source.ConfigElement;

import lombok.SneakyThrows;

import redis.clients.jedis.Jedis;

/**
 * Redis存储：每个环境一个hash module:env，field为配置项的key，值为其JSON
 */
public class RedisCenterConfigurationSource implements CenterConfigurationSource {
    private final ObjectMapper mapper = new ObjectMapper();
    private final Jedis jedis;
    private final String module;

    public RedisCenterConfigurationSource(Jedis jedis, String module) {
        this.jedis = jedis;
        this.module = module + ":";
    }

    @Override
    public List<String> environments() {
        // KEYS with the pattern module plus "*" scans the whole keyspace. Stripping the prefix
        // leaves the environment, so with module rtpt the key rtpt:dev becomes dev.
        return jedis.keys(module + "*").stream().map(k -> k.substring(module.length())).sorted().collect(Collectors.toList());
    }

    @Override
    public List<ConfigElement> loadAll(String env, String prefix) {
        // HGETALL returns an unordered map, hence the sort by key. A hash that does not exist
        // gives an empty map and so an empty list.
        return jedis.hgetAll(module + env).entrySet().stream().filter(e -> e.getKey().startsWith(prefix))
                .map(e -> read(e.getValue())).sorted(Comparator.comparing(ConfigElement::getKey)).collect(Collectors.toList());
    }

    @Override
    @SneakyThrows
    public void set(ConfigElement element) {
        jedis.hset(module + element.getEnv(), element.getKey(), mapper.writeValueAsString(element));
    }

    @Override
    public void del(String env, String key) {
        // Redis removes a hash when its last field is deleted, so the environment then drops out
        // of environments().
        jedis.hdel(module + env, key);
    }

    @SneakyThrows
    private ConfigElement read(String json) {
        return mapper.readValue(json, ConfigElement.class);
    }
}
