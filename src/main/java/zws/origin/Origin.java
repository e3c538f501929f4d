package zws.origin;

import java.io.Serializable;

/**
 * Identifies a particular piece of data where it lives: the domain, the server (node),
 * the type and the name of the datasource, the identifier of the data within the
 * datasource and its name. Its string form joins these with <code>delim</code>:
 * <pre>domain|server|datasource-type|datasource-name|unique-id|name</pre>
 * (the unique id may itself hold several <code>delim</code>-separated parts).
 * <code>OriginMaker.materialize(String)</code> reads the string form back.
 */
public interface Origin extends Serializable {

  public static String delim = "|";

  public String getDomainName();

  public String getServerName();

  public String getDatasourceType();

  public String getDatasourceName();

  public String getUniqueID();

  /**
   * @return a short readable form of the data's identity (used in messages)
   */
  public String getUniqueIDDisplay();

  public String getName();

  /**
   * @return true if this origin identifies an earlier state of the data than the other origin
   */
  public boolean isEarlier(Origin o);

  public Object copy();
}
// END OF FILE
