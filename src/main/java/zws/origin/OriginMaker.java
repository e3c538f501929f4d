package zws.origin;

import zws.datasource.intralink.IntralinkSource;
import zws.exception.InvalidOrigin;

/**
 * Makes an Origin from its string form
 * <pre>domain|server|datasource-type|datasource-name|unique-id|name</pre>
 * (see <code>Origin</code>): the tokens between the datasource name and the
 * name make up the unique id. The origins of Intralink datasources are IntralinkOrigins.
 */
public class OriginMaker {

  public static Origin materialize(String s) throws InvalidOrigin {
    String[] tokens = s.split("\\" + Origin.delim, -1);
    if (tokens.length < 6) {
      throw new InvalidOrigin(s);
    }
    StringBuffer uid = new StringBuffer(tokens[4]);
    for (int idx = 5; idx < tokens.length - 1; idx++) {
      uid.append(Origin.delim).append(tokens[idx]);
    }
    OriginBase o = IntralinkSource.TYPE.equals(tokens[2]) ? new IntralinkOrigin() : new OriginBase();
    o.setDomainName(tokens[0]);
    o.setServerName(tokens[1]);
    o.setDatasourceType(tokens[2]);
    o.setDatasourceName(tokens[3]);
    o.setUniqueID(uid.toString());
    o.setName(tokens[tokens.length - 1]);
    return o;
  }
}
// END OF FILE
