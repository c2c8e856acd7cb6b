package beldetia.struc;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties by key.
 */
public class MPropertyContainer {

    private final Map<String, MProp> props = new HashMap<>();

    public void set(String key, MProp prop) {
        props.put(key, prop);
    }

    /**
     * @return the property, null if there is none under the key
     */
    public MProp get(String key) {
        return props.get(key);
    }
}
