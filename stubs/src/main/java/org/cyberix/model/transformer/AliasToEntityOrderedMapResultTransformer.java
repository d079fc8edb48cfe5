// Stand-in for the platform class org.cyberix.model.transformer.AliasToEntityOrderedMapResultTransformer: each row as a
// map from alias to value, in the order of the select list.
package org.cyberix.model.transformer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.transform.AliasedTupleSubsetResultTransformer;

public class AliasToEntityOrderedMapResultTransformer extends AliasedTupleSubsetResultTransformer {

    private static final long serialVersionUID = 1L;

    public static final AliasToEntityOrderedMapResultTransformer INSTANCE = new AliasToEntityOrderedMapResultTransformer();

    @Override
    public Object transformTuple(Object[] tuple, String[] aliases) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < tuple.length; i++) {
            if (aliases[i] != null) {
                row.put(aliases[i], tuple[i]);
            }
        }
        return row;
    }

    @Override
    public boolean isTransformedValueATupleElement(String[] aliases, int tupleLength) {
        return false;
    }
}
