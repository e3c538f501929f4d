/*
 * Replicates data between data spaces under a replication policy. Public entry points check the
 * policy's runtime type and pass it to either broadcast routines (one source space, many targets)
 * or multi-synch routines (every ordered pair among a set of spaces). For each source/target pair,
 * the service on the source's server is asked for pending updates and builds a named package, then
 * the service on the target's server imports the package or synchronizes from it. Package names
 * come from the policy's keys for the two spaces, so a package built in one call can be found by
 * name in a later load or conflict report. Any target space without a context is given a new
 * DomainContext before it is loaded or reported on.
 */
package zws.service.replication;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import zws.Alert;
import zws.exception.UnsupportedOperation;
import zws.pkg.DataPackage;
import zws.pkg.DataPackageBase;
import zws.replication.policy.BroadcastPolicy;
import zws.replication.policy.MultiSynchPolicy;
import zws.replication.policy.ReplicationPolicy;
import zws.replication.report.ConflictReport;
import zws.replication.report.ConflictReportBase;
import zws.service.space.DataSpaceService;
import zws.service.space.EJBLocator;
import zws.space.DataSpace;
import zws.util.DomainContext;

public class ReplicationSvc {

  // ******************
  // * Public Methods
  // ******************

  public static void replicateDesign ( ReplicationPolicy policy ) throws Exception {
    // Only a BroadcastPolicy is acted on, so any other policy type returns without doing anything
    // or throwing; the catch rethrows the same exception unchanged.
    try {
      if ( policy instanceof BroadcastPolicy )
        replicateDesign ( (BroadcastPolicy) policy );
    }
    catch ( Exception ex ) {
      throw ex;
    } 
  }

  public static void replicate ( ReplicationPolicy policy ) throws Exception {
    try {
      // Dispatches on the policy's runtime type; a policy that is neither broadcast nor
      // multi-synch is ignored without error.
      if ( policy instanceof BroadcastPolicy )
        replicate ( (BroadcastPolicy) policy );
      else if ( policy instanceof MultiSynchPolicy )
        replicate ( (MultiSynchPolicy) policy );
    }
    catch ( Exception ex ) {
      throw ex;
    } 
  }

  public static void generateReplicationPackage ( ReplicationPolicy policy, String tarballName ) throws Exception {
    try {
      // For a multi-synch policy this throws UnsupportedOperation, which the catch block passes on
      // to the caller unchanged.
      if ( policy instanceof BroadcastPolicy )
        createPackages ( (BroadcastPolicy) policy, tarballName );
      else if ( policy instanceof MultiSynchPolicy )
        throw new UnsupportedOperation ( "generateReplicationPackage(MultiSynchPolicy)" );
    }
    catch ( Exception ex ) {
      throw ex;
    }
  }

  public static void importReplicationPackage ( ReplicationPolicy policy ) throws Exception {
    try {
      if ( policy instanceof BroadcastPolicy )
        importPackages ( (BroadcastPolicy) policy );
      else if ( policy instanceof MultiSynchPolicy )
        importPackages ( (MultiSynchPolicy) policy );
    }
    catch ( Exception ex ) {
      throw ex;
    }
  }

  public static void synchronizeReplicationPackage ( ReplicationPolicy policy ) throws Exception {
    try {
      if ( policy instanceof BroadcastPolicy )
        synchronizePackages ( (BroadcastPolicy) policy );
      else if ( policy instanceof MultiSynchPolicy )
        synchronizePackages ( (MultiSynchPolicy) policy );
    }
    catch ( Exception ex ) {
      throw ex;
    }
  }

  public static Collection reportConflicts ( ReplicationPolicy policy ) throws Exception {
    // Returns null for any policy type other than the two handled here, so callers must check for
    // null as well as for an empty collection.
    if ( policy instanceof BroadcastPolicy )
      return reportConflicts ( (BroadcastPolicy) policy );
    else if ( policy instanceof MultiSynchPolicy )
      return reportConflicts ( (MultiSynchPolicy) policy );
    else
      return null;
  }

  // ***********************
  // * BroadcastPolicy Methods
  // ***********************

  public static void replicate ( BroadcastPolicy p ) throws Exception {

    Collection syncRecords = new Vector();

    DataSpace sourceSpace = p.getSourceSpace();
    DataPackage dPkg = null;

    // Updates are fetched for each target separately because each target can be missing different
    // changes. An exception for any target ends the loop, but targets handled earlier stay loaded.
    for ( Iterator i = p.getTargetSpaces().iterator(); i.hasNext(); ) {
      DataSpace targetSpace = (DataSpace) i.next();
      Collection updates = getAvailableUpdates ( sourceSpace, targetSpace );
      // A target with a null or empty update set is skipped, so no package is built or loaded for
      // it.
      if ( null != updates && updates.size() > 0 ) {
        dPkg = createPackage ( p, sourceSpace, updates, targetSpace, null );
        // Passing false selects a full import rather than a synchronize.
        Collection c = loadPackage ( p, sourceSpace, targetSpace, dPkg, false );
        if ( c != null && c.size() > 0 ) {
          syncRecords.addAll ( c );
        }
      }
    }
  }

  public static void replicateDesign ( BroadcastPolicy p ) throws Exception {

    Collection syncRecords = new Vector();

    DataSpace sourceSpace = p.getSourceSpace();
    DataPackage dPkg = null;

    for ( Iterator i = p.getTargetSpaces().iterator(); i.hasNext(); ) {
      DataSpace targetSpace = (DataSpace) i.next();
      Collection updates = getAvailableUpdates ( sourceSpace, targetSpace );
      // Package creation and loading sit inside a per-target try, so a failure is reported through
      // Alert and the loop goes on to the next target. The getAvailableUpdates call above is
      // outside the try, so a failure there still ends the loop.
      try { 
        if ( null != updates && updates.size() > 0 ) {
          dPkg = createDesignPackage ( p, sourceSpace, updates, targetSpace, null );
          Collection c = loadDesignPackage ( p, sourceSpace, targetSpace, dPkg, false );
          if ( c != null && c.size() > 0 ) {
            syncRecords.addAll ( c );
          }
        }
      } catch ( Exception ex ) {
          Alert.notify("IER Error!!","Error Replicating from "+sourceSpace.getName()+" to "+targetSpace.getName()+": "+ex.getMessage());
      }
    }
  }

  /**
   * The caller's update collection is sent to every target as it is, with no per-target query; if
   * it is null or empty, nothing is built or loaded.
   */
  public static void replicate ( BroadcastPolicy p, Collection updates ) throws Exception {

    Collection syncRecords = new Vector();

    DataSpace sourceSpace = p.getSourceSpace();
    DataPackage dPkg = null;

    for ( Iterator i = p.getTargetSpaces().iterator(); i.hasNext(); ) {
      DataSpace targetSpace = (DataSpace) i.next();
      if ( null != updates && updates.size() > 0 ) {
        dPkg = createPackage ( p, sourceSpace, updates, targetSpace, null );
        Collection c = loadPackage ( p, sourceSpace, targetSpace, dPkg, false );
        if ( c != null && c.size() > 0 ) {
          syncRecords.addAll ( c );
        }
      }
    }
  }

  /**
   * Same as the overload above, but it uses the design package create and import calls.
   */
  public static void replicateDesign ( BroadcastPolicy p, Collection updates ) throws Exception {

    Collection syncRecords = new Vector();

    DataSpace sourceSpace = p.getSourceSpace();
    DataPackage dPkg = null;

    for ( Iterator i = p.getTargetSpaces().iterator(); i.hasNext(); ) {
      DataSpace targetSpace = (DataSpace) i.next();
      if ( null != updates && updates.size() > 0 ) {
        dPkg = createDesignPackage ( p, sourceSpace, updates, targetSpace, null );
        Collection c = loadDesignPackage ( p, sourceSpace, targetSpace, dPkg, false );
        if ( c != null && c.size() > 0 ) {
          syncRecords.addAll ( c );
        }
      }
    }
  }

  /**
   * Builds a package for each target that has updates, passing the tarball name, but loads
   * nothing. A later importPackages or synchronizePackages call refers to these packages only by
   * the same source-to-target name.
   */
  public static void createPackages ( BroadcastPolicy p, String tarballName ) throws Exception {

    Collection syncRecords = new Vector();

    DataSpace sourceSpace = p.getSourceSpace();
    DataPackage dPkg = null;

    for ( Iterator i = p.getTargetSpaces().iterator(); i.hasNext(); ) {
      DataSpace targetSpace = (DataSpace) i.next();
      Collection updates = getAvailableUpdates ( sourceSpace, targetSpace );
      if ( null != updates && updates.size() > 0 ) {
        // The same tarballName is passed for every target.
        dPkg = createPackage ( p, sourceSpace, updates, targetSpace, tarballName );
      }
    }
  }

  public static void importPackages ( BroadcastPolicy p ) throws Exception {
    loadPackages ( p, false );
  }

  public static void synchronizePackages ( BroadcastPolicy p ) throws Exception {
    loadPackages ( p, true );
  }

  /**
   * Builds no content of its own: for each target it makes a package descriptor with the name
   * getPackageName gives for that pair, and the target service loads by that name. The flag picks
   * synchronizeFromPackage (true) or importPackage (false).
   */
  public static void loadPackages ( BroadcastPolicy p, boolean justSynchronize ) throws Exception {

    Collection syncRecords = new Vector();

    DataSpace sourceSpace = p.getSourceSpace();
    DataPackage dPkg = null;

    String packageName = null;
    for ( Iterator i = p.getTargetSpaces().iterator(); i.hasNext(); ) {
      DataSpace targetSpace = (DataSpace) i.next();
      packageName = getPackageName ( p, sourceSpace, targetSpace );
      dPkg = createDataPackage ( sourceSpace, packageName );
      Collection c = loadPackage ( p, sourceSpace, targetSpace, dPkg, justSynchronize );
      if ( c != null && c.size() > 0 ) {
        syncRecords.addAll ( c );
      }
    }
  }

  public static Collection reportConflicts ( BroadcastPolicy p ) throws Exception {

    DataSpace sourceSpace = p.getSourceSpace();
    DataPackage dPkg = null;
    Collection c = new Vector();

    String packageName = null;
    for ( Iterator i = p.getTargetSpaces().iterator(); i.hasNext(); ) {
      DataSpace targetSpace = (DataSpace) i.next();
      packageName = getPackageName ( p, sourceSpace, targetSpace );
      dPkg = createDataPackage ( sourceSpace, packageName );
      // Produces one report per target, in the order the policy's target collection iterates,
      // including targets that had nothing to report.
      ConflictReport report = reportConflicts ( p, sourceSpace, targetSpace, dPkg );
      c.add ( report );
    }
    return c;
  }

  // ***********************
  // * MultiSynchPolicy Methods
  // ***********************

  public static void replicate ( MultiSynchPolicy p ) throws Exception {

    DataPackage dPkg = null;
    DataSpace sourceSpace;
    DataSpace targetSpace;
    Collection updates;
    Collection c;

    // Replication runs in two phases. Updates for every ordered pair are queried and stored first,
    // so each pair's update set reflects the spaces as they were before any package from this run
    // is loaded. For example, with three spaces this makes six queries before the first load.
    Map updateSet = new HashMap();

    // The array is read once, so both phases and both loops see the spaces in the same order.
    Object sources[] = p.getSourceSpaces().toArray();

    for ( int i = 0; i < sources.length; i++ ) {
      sourceSpace = (DataSpace) sources[i];
      for ( int j = 0; j < sources.length; j++ ) {
        if ( i != j ) {
          targetSpace = (DataSpace) sources[j];
          updates = getAvailableUpdates ( sourceSpace, targetSpace );
          // The map key uses the same "-2-" pattern as getPackageName, and the lookup in the
          // second phase rebuilds it from the same two spaces.
          updateSet.put ( p.key(sourceSpace) + "-2-" + p.key(targetSpace), updates );
        }
      }
    }

    for ( int i = 0; i < sources.length; i++ ) {
      sourceSpace = (DataSpace) sources[i];
      Collection syncRecords = new Vector();
      for ( int j = 0; j < sources.length; j++ ) {
        if ( i != j ) {
          targetSpace = (DataSpace) sources[j];
          updates = (Collection) updateSet.get ( p.key(sourceSpace) + "-2-" + p.key(targetSpace) );
          dPkg = createPackage ( p, sourceSpace, updates, targetSpace, null );
          // createPackage returns null when the stored updates are null or empty, so that pair is
          // skipped without a load.
          if ( null == dPkg ) continue;
          c = loadPackage ( p, sourceSpace, targetSpace, dPkg, false );
          if ( c != null && c.size() > 0 ) {
            syncRecords.addAll ( c );
          }
        }
      }
    }
  }

  public static void importPackages ( MultiSynchPolicy p ) throws Exception {
    loadPackages ( p, false );
  }

  public static void synchronizePackages ( MultiSynchPolicy p ) throws Exception {
    loadPackages ( p, true );
  }

  public static void loadPackages ( MultiSynchPolicy p, boolean justSynchronize  ) throws Exception {

    DataPackage dPkg = null;
    DataSpace sourceSpace;
    DataSpace targetSpace;
    Collection c;

    String packageName = null;

    Object sources[] = p.getSourceSpaces().toArray();

    // Every ordered pair of distinct spaces is loaded in both directions; n spaces give n*(n-1)
    // loads, and no load runs when there are fewer than two spaces.
    for ( int i = 0; i < sources.length; i++ ) {
      sourceSpace = (DataSpace) sources[i];
      Collection syncRecords = new Vector();
      for ( int j = 0; j < sources.length; j++ ) {
        if ( i != j ) {
          targetSpace = (DataSpace) sources[j];
          packageName = getPackageName ( p, sourceSpace, targetSpace );
          dPkg = createDataPackage ( sourceSpace, packageName );
          c = loadPackage ( p, sourceSpace, targetSpace, dPkg, justSynchronize );
          if ( c != null && c.size() > 0 ) {
            syncRecords.addAll ( c );
          }
        }
      }
    }
  }

  public static Collection reportConflicts ( MultiSynchPolicy p ) throws Exception {

    DataPackage dPkg = null;
    DataSpace sourceSpace;
    DataSpace targetSpace;
    Collection c = new Vector();

    String packageName = null;

    Object sources[] = p.getSourceSpaces().toArray();

    for ( int i = 0; i < sources.length; i++ ) {
      sourceSpace = (DataSpace) sources[i];
      for ( int j = 0; j < sources.length; j++ ) {
        if ( i != j ) {
          targetSpace = (DataSpace) sources[j];
          packageName = getPackageName ( p, sourceSpace, targetSpace );
          dPkg = createDataPackage ( sourceSpace, packageName );
          // One report is added per ordered pair, so n spaces give n*(n-1) reports.
          ConflictReport report = reportConflicts ( p, sourceSpace, targetSpace, dPkg );
          c.add ( report );
        }
      }
    }
    return c;
  }

  // *******************
  // * Private Methods
  // *******************

  private static Collection getAvailableUpdates ( DataSpace sourceSpace,
                                                  DataSpace targetSpace ) throws Exception {
    // Updates are queried from the service on the source space's server; loads and conflict
    // reports go to the service on the target's server instead.
    DataSpaceService service = EJBLocator.findService ( sourceSpace.getServerName() );
    return service.getAvailableUpdates ( sourceSpace, targetSpace );
  }

  private static DataPackage createDesignPackage ( ReplicationPolicy p,
                                                   DataSpace sourceSpace,
                                                   Collection updates,
                                                   DataSpace targetSpace,
                                                   String tarballName ) throws Exception {
    // A null or empty update set returns null without calling the service; callers skip a load
    // when they get null.
    if ( null == updates || updates.size() == 0 ) return null;
    String packageName = getPackageName ( p, sourceSpace, targetSpace );
    DataSpaceService service = EJBLocator.findService ( sourceSpace.getServerName() );
    return service.createDesignPackage ( sourceSpace, packageName, updates, tarballName, null );
  }

  private static DataPackage createPackage ( ReplicationPolicy p,
                                             DataSpace sourceSpace,
                                             Collection updates,
                                             DataSpace targetSpace,
                                             String tarballName ) throws Exception {
    // Returning null here is how the multi-synch replicate skips pairs with no updates, because it
    // does not check the update set before this call.
    if ( null == updates || updates.size() == 0 ) return null;
    String packageName = getPackageName ( p, sourceSpace, targetSpace );
    DataSpaceService service = EJBLocator.findService ( sourceSpace.getServerName() );
    return service.createPackage ( sourceSpace, packageName, updates, tarballName, null );
  }

  private static Collection loadDesignPackage ( ReplicationPolicy p,
                                                DataSpace sourceSpace,
                                                DataSpace targetSpace,
                                                DataPackage dPkg,
                                                boolean justSynchronize ) throws Exception {
    // Sets the context on the caller's DataSpace object itself, so later calls with the same space
    // reuse this context.
    if ( null == targetSpace.getContext() )
      targetSpace.setContext( new DomainContext() );

    DataSpaceService service = EJBLocator.findService ( targetSpace.getServerName() );
    // Synchronizing uses the same synchronizeFromPackage call for design and regular packages;
    // only the import path differs between the two load methods.
    if ( justSynchronize ) {
      return service.synchronizeFromPackage ( targetSpace, dPkg, null );
    }
    else {
      return service.importDesignPackage ( targetSpace, dPkg, null );
    }
  }

  private static Collection loadPackage ( ReplicationPolicy p,
                                          DataSpace sourceSpace,
                                          DataSpace targetSpace,
                                          DataPackage dPkg,
                                          boolean justSynchronize ) throws Exception {
    // Gives a target with no context a new DomainContext before the service is located or called.
    if ( null == targetSpace.getContext() )
      targetSpace.setContext( new DomainContext() );
      
    DataSpaceService service = EJBLocator.findService ( targetSpace.getServerName() );
    if ( justSynchronize ) {
      return service.synchronizeFromPackage ( targetSpace, dPkg, null );
    }
    else {
      return service.importPackage ( targetSpace, dPkg, null );
    }
  }

  private static ConflictReport reportConflicts ( ReplicationPolicy p,
                                                  DataSpace sourceSpace,
                                                  DataSpace targetSpace,
                                                  DataPackage dPkg ) throws Exception {
    if ( null == targetSpace.getContext() )
      targetSpace.setContext( new DomainContext() );
      
    DataSpaceService service = EJBLocator.findService ( targetSpace.getServerName() );

    // The service's result is cast to ConflictReportBase so the policy name and routes can be set
    // on it; a result of any other type would raise ClassCastException.
    ConflictReportBase report =
      (ConflictReportBase) service.reportConflicts ( targetSpace, dPkg, null );
    // The report is tagged with the policy name and both routes, so reports gathered from many
    // pairs can be told apart.
    report.setPolicyName ( p.getName() );
    report.setSourceRoute ( sourceSpace.getRoute() );
    report.setTargetRoute ( targetSpace.getRoute() );
    return report;
  }

  // Package names follow the "<sourceKey>-2-<targetKey>" pattern
  private static String getPackageName ( ReplicationPolicy p,
                                         DataSpace sourceSpace,
                                         DataSpace targetSpace ) {
    // For example, policy keys "A" and "B" give the name "A-2-B", and the reverse direction gives
    // "B-2-A", so each direction has its own package.
    return p.key(sourceSpace) + "-2-" + p.key(targetSpace);
  }

  private static DataPackage createDataPackage ( DataSpace sourceSpace, String packageName ) {
    // Makes only a descriptor with no contents: domain and server come from the source space and
    // the name is the pair name, which the target service uses to find the package.
    DataPackageBase dPkg = new DataPackageBase();
    dPkg.setDomainName ( sourceSpace.getDomainName() );
    dPkg.setServerName ( sourceSpace.getServerName() );
    dPkg.setName ( packageName );
    return dPkg;  
  }
}
