package zws.op;

/**
 * An operation the server runs.
 */
public abstract class OpBase {

  public abstract void execute() throws Exception;
}
// END OF FILE
