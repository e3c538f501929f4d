package zws.search.criteria.modifier;

import java.io.Serializable;

/**
 * Rewrites the criteria of a search agent before it searches.
 */
public interface CriteriaModifier extends Serializable {

    public String modify(String criteria);
}
