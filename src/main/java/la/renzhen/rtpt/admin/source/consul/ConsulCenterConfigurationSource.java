/*
 * Implements the storage contract on a ConsulClient. Writes serialize the whole item with Jackson,
 * and reads fetch every value under a path prefix and parse it back. Environments are found as the
 * first-level folders under the module. The constructor appends a slash to the module once, so
 * every path is built by plain concatenation.
 */
package la.renzhen.rtpt.admin.source.consul;

import com.ecwid.consul.v1.ConsulClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import la.renzhen.rtpt.admin.source.CenterConfigurationSource;
import la.renzhen.rtpt.admin.source.ConfigElement;

import lombok.SneakyThrows;

/**
 * Consul KV存储：key为 module/env/配置项的key，值为其JSON
 */
public class ConsulCenterConfigurationSource implements CenterConfigurationSource {
    private final ObjectMapper mapper = new ObjectMapper();
    private final ConsulClient consulClient;
    private final String module;

    public ConsulCenterConfigurationSource(ConsulClient consulClient, String module) {
        this.consulClient = consulClient;
        this.module = module + "/";
    }

    @Override
    public List<String> environments() {
        // A keys-only listing with separator "/" returns just the level directly below the module.
        // Folder entries end in "/", so with module rtpt the entry rtpt/dev/ becomes dev. A null
        // result gives an empty list through Stream.ofNullable.
        return Stream.ofNullable(consulClient.getKVKeysOnly(module, "/", null).getValue()).flatMap(List::stream)
                .filter(k -> k.endsWith("/")).map(k -> k.substring(module.length(), k.length() - 1)).sorted().collect(Collectors.toList());
    }

    @Override
    public List<ConfigElement> loadAll(String env, String prefix) {
        // A prefix query such as rtpt/dev/app. returns only the matching items. The sort happens
        // here because the contract promises key order, and a null result yields an empty list.
        return Stream.ofNullable(consulClient.getKVValues(module + env + "/" + prefix).getValue()).flatMap(List::stream)
                .map(v -> read(v.getDecodedValue())).sorted(Comparator.comparing(ConfigElement::getKey)).collect(Collectors.toList());
    }

    @Override
    @SneakyThrows
    public void set(ConfigElement element) {
        // The whole item, including env and info, is stored as the value, so loadAll can rebuild
        // it without parsing the path.
        consulClient.setKVValue(module + element.getEnv() + "/" + element.getKey(), mapper.writeValueAsString(element));
    }

    @Override
    public void del(String env, String key) {
        consulClient.deleteKVValue(module + env + "/" + key);
    }

    @SneakyThrows
    private ConfigElement read(String json) {
        return mapper.readValue(json, ConfigElement.class);
    }
}
