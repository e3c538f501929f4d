/*
 * main builds an instance and calls run; the private p overloads visit each element of a
 * collection.
 */
package zws.datasource.intralink;

import java.util.Collection;
import java.util.Iterator;

public class DataServerTest 
{
  public static void main (String args[]) 
  {
    DataServerTest test = new DataServerTest();
    test.run();
  }
  
  //----------------------------------------------------------------------------

  public void run() 
  {
  }

  private void p(Collection collection) {
    // A null collection ends the walk with nothing visited.
    if (null == collection) return;
    Iterator iterator = collection.iterator();
    while (iterator.hasNext()) p(iterator.next());
    return;
  }
  private void p(Object object) {
    return;
  }

}
