/*
 * Static wrappers over fastjson's JSON class, so callers convert beans without importing fastjson;
 * each method returns what the matching fastjson call returns.
 */
package json;

import com.alibaba.fastjson.JSON;

import java.util.List;

/** JSON to and from beans, through fastjson. */
public class JsonParser {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
