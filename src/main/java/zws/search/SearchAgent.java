package zws.search;

import zws.exception.InvalidSyntax;
import zws.security.Authentication;
import zws.util.Storable;

/**
 * A named search over a datasource: it runs its criteria and stores the
 * matching Metadata as its results.
 */
public interface SearchAgent extends Storable {

    public String getName();

    public void setCriteria(String criteria) throws InvalidSyntax;

    public void setSelect(String select);

    public void setOrderBy(String field);

    public void setAscending(boolean b);

    public void setSkipCount(int count);

    public void setMaxCount(int count);

    public void setAuthenticationToken(Authentication id);

    public void search() throws Exception;
}
