/*
 * Converts objects to and from JSON through one shared Gson. Its naming strategy reads JsonColunm,
 * so annotated fields map to their given key and all others to the plain field name.
 */
package co.galretra.commonservice.utils.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/** JSON转换，字段名取JsonColunm的name，未标注的字段用字段名 */
public class JsonUtil {
    /**
     * Built once and shared by all calls; a Gson instance is thread-safe once created.
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            JsonColunm colunm = field.getAnnotation(JsonColunm.class);
            return colunm != null ? colunm.name() : field.getName();
        }
    }).create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Use this overload for generic targets, e.g. a TypeToken's List<UserBean>, since a Class
     * loses the element type.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
