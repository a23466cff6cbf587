package api;

import config.ConfigSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration handed to initialize: values by group and key, named lists and maps.
 * A missing list or map reads as empty.
 */
public class Configuration implements ConfigSource {
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, List<String>> lists = new HashMap<>();
    private final Map<String, Map<String, String>> maps = new HashMap<>();

    public void addParam(String group, String key, String value) {
        values.put(group + "\u0000" + key, value);
    }

    public void addList(String key, List<String> list) {
        lists.put(key, new ArrayList<>(list));
    }

    public void addMap(String key, Map<String, String> map) {
        maps.put(key, new HashMap<>(map));
    }

    @Override
    public String getString(String group, String key) {
        return values.get(group + "\u0000" + key);
    }

    @Override
    public List<String> getList(String key) {
        List<String> list = lists.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public Map<String, String> getMap(String key) {
        Map<String, String> map = maps.get(key);
        return map == null ? new HashMap<>() : new HashMap<>(map);
    }
}
