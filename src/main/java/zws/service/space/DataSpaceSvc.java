/*
 * Manages data spaces as prototypes stored under one namespace in PrototypeSvc, and runs
 * replication steps against the datasource each space names. Adding a space also builds three
 * search agents from its datasource and registers them with SearchAgentSvc. The agents are
 * registered only when the space belongs to this server, and registration happens after the space
 * itself is stored. getAvailableUpdates searches a source space and keeps only the items whose
 * origin SynchronizationSvc reports as not yet synchronized to the target. The package creation,
 * import, synchronization and conflict methods first check that the space lives on this server and
 * domain, then hand the work to the space's datasource.
 */
package zws.service.space;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import zws.Server;
import zws.data.Metadata;
import zws.data.filter.ListFilter;
import zws.data.filter.UnitFilter;
import zws.datasource.Datasource;
import zws.exception.DuplicateName;
import zws.exception.InvalidConfiguration;
import zws.exception.InvalidRouting;
import zws.exception.InvalidSyntax;
import zws.exception.NameNotFound;
import zws.pkg.DataPackage;
import zws.replication.report.ConflictReport;
import zws.search.SearchAgentBase;
import zws.search.criteria.modifier.CriteriaModifier;
import zws.security.Authentication;
import zws.service.PrototypeSvc;
import zws.service.datasource.DatasourceSvc;
import zws.service.search.SearchAgentSvc;
import zws.service.synchronization.SynchronizationSvc;
import zws.space.DataSpace;
import zws.util.PrototypeCollection;

public class DataSpaceSvc {

  /**
   * Key under which every space is stored and looked up in PrototypeSvc; it is public and not
   * final, so reassigning it moves all later lookups, adds and removals to another namespace.
   */
  public static String NAMESPACE = "zws-data-space-service";
  
  public static String getNamespace() {  
    return NAMESPACE;
  } 
  
  public static DataSpace find(String name)
  throws NameNotFound {

    // The stored prototype is cast to DataSpace, so anything else registered under this namespace
    // fails here with ClassCastException.
    return (DataSpace) PrototypeSvc.lookup(NAMESPACE,name);
  }

  public static Collection getDataSpaceNames() {
	  
	return PrototypeSvc.getPrototypeNames(NAMESPACE); 
  }

  public static PrototypeCollection findAll() {

    return PrototypeSvc.findAll(NAMESPACE);
  }

  /**
   * Registers the space and its search agents; a space whose configuration fails is not kept.
   */
  public static void add(DataSpace space)
  throws DuplicateName, InvalidConfiguration {  
	  
	// The space is stored before its agents are configured. If configuration fails, the space is
	// removed by name and the same exception is rethrown. A DuplicateName from this call means
	// configure never runs.
	PrototypeSvc.add(NAMESPACE,space);
	try { configure(space); }
	catch (InvalidConfiguration e) { remove(space.getName()); throw e; }
  }
  
  /**
   * Replaces the registered space; failures while re-adding are ignored.
   */
  public static void update(DataSpace space) {	
	  
	// Removing first lets add accept the same name again without a DuplicateName. Any exception
	// from add is discarded, so a space whose configuration fails ends up absent from the
	// namespace.
	remove(space.getName());
	try { add(space); } catch (Exception e) { }
  }

  public static void remove(DataSpace space) {
	  
	remove(space.getName());  
  }

  public static void remove(String name) {
	  
    PrototypeSvc.remove(NAMESPACE, name);
  }

  public static void unload() {

    PrototypeSvc.unload(NAMESPACE);
  }
  
  /**
   * Get a collection of <zws.data.Metadata> objects from sourceSpace,
   * that may be synchronized to targetSpace.
   */
  public static Collection getAvailableUpdates(DataSpace sourceSpace, DataSpace targetSpace)
  throws Exception {
  	
  	// The datasource is needed later for the dependency configuration and for binding
  	// sub-components of each result.
  	Datasource source = DatasourceSvc.find(sourceSpace.getDatasourceName());
    // Finds the agent registered under the space's agent name, which configure registers when the
    // space is added on this server.
    SearchAgentBase agent = (SearchAgentBase)SearchAgentSvc.find(sourceSpace.getSearchAgentName());
    
    // Criteria are applied here and again inside prepareAgent when present. A space without
    // criteria leaves the agent's existing criteria untouched.
    if (null != sourceSpace.getSpaceCriteria())
    	agent.setCriteria(sourceSpace.getSpaceCriteria());
    
    agent.initializeStorage();
    prepareAgent(sourceSpace,agent);
    agent.search();
    // These two settings are made after search() and before getResults(). They override the
    // includeDependencies value that prepareAgent copied from the space.
    agent.setIncludeDependencies(true);
    agent.setDependencyConfiguration(source.getReplicationDependencyConfiguration());
    Collection c = agent.getResults();
    
    // No results yields null rather than an empty collection. An empty Vector comes back instead
    // when every result is already synchronized, so callers must handle both.
    if ((null == c) || (c.size() < 1))
      return null;
      
    Collection updates = new Vector();
    Iterator i = c.iterator();
    while (i.hasNext()) {
    	
      Metadata m = (Metadata)i.next();
      
      // Example: with three results of which one origin is already synchronized to targetSpace,
      // two Metadata items are returned, in result order.
      if (!SynchronizationSvc.isSynchronizedToDatasource(m.getOrigin(),targetSpace)) {

      	// First-level sub-components are bound onto the item, before it is added, only when the
      	// datasource says it may have them.
      	if (source.mayHaveSubComponents(m))
        	source.bindFirstLevelSubComponents(m,true);
            
	  	updates.add(m);
      }
    }

    return updates;	
  }
  
  /**
   * Registers the default, "-latest" and "-latest-rev" search agents of a space.
   */
  private static void configure(DataSpace space)
  throws InvalidConfiguration {
	
	// Don't configure anything for a space on another server.
	if (!space.getServerName().equalsIgnoreCase(Server.getName()))
      return;
	
	SearchAgentBase agent = null;

	// Build the agent.
	try {
		
      // The three agents are built, named and registered in turn. InvalidSyntax and a NameNotFound
      // for the datasource are turned into InvalidConfiguration, and the first failure stops the
      // remaining steps.
      agent = prepareAgent(space);
    }
    catch (InvalidSyntax e) {
		
	  throw new InvalidConfiguration("Loading Data Space [" +
		space.getName() + "]: " +
	    e.getMessage());
    }
    catch (NameNotFound e) {
    	
      throw new InvalidConfiguration("Datasource [" + 
      	space.getDatasourceName() + "] not found for Data Space " + space.getName());
    }
    
    // The default agent takes the space's search agent name exactly; getAvailableUpdates later
    // finds it under that name.
    agent.setName(space.getSearchAgentName());
    
    // Any exception while registering is reported as InvalidConfiguration carrying the space name
    // and the original message.
    try { SearchAgentSvc.add(agent); } 
    catch (Exception e) {
      throw new InvalidConfiguration("Loading Data Space [" +
		space.getName() + "]: " +
	    e.getMessage());
    }
	
	try {
		
      agent = prepareLatestAgent(space);
    }
    catch (InvalidSyntax e) {
		
	  throw new InvalidConfiguration("Loading Data Space [" +
		space.getName() + "]: " +
	    e.getMessage());
    }
    catch (NameNotFound e) {
    	
      throw new InvalidConfiguration("Datasource [" + 
      	space.getDatasourceName() + "] not found for Data Space " + space.getName());
    }
    
    // Suffixes keep the three agents apart: a space whose agent name is parts registers parts,
    // parts-latest and parts-latest-rev.
    agent.setName(space.getSearchAgentName() + "-latest");
    
    try { SearchAgentSvc.add(agent); } 
    catch (Exception e) {
      throw new InvalidConfiguration("Loading Data Space [" +
		space.getName() + "]: " +
	    e.getMessage());
    }
	
	try {
		
      agent = prepareLatestRevAgent(space);
    }
    catch (InvalidSyntax e) {
		
	  throw new InvalidConfiguration("Loading Data Space [" +
		space.getName() + "]: " +
	    e.getMessage());
    }
    catch (NameNotFound e) {
    	
      throw new InvalidConfiguration("Datasource [" + 
      	space.getDatasourceName() + "] not found for Data Space " + space.getName());
    }
    
    agent.setName(space.getSearchAgentName() + "-latest-rev");
    
    try { SearchAgentSvc.add(agent); } 
    catch (Exception e) {
      throw new InvalidConfiguration("Loading Data Space [" +
		space.getName() + "]: " +
	    e.getMessage());
    }
  }

  /**
   * Looks up the space's datasource, materializes its default agent and applies the space's
   * settings. An unknown datasource name surfaces as NameNotFound.
   */
  public static SearchAgentBase prepareAgent(DataSpace space) 
  throws NameNotFound, InvalidSyntax {
  	
  	// Get the datasource.
  	Datasource source = DatasourceSvc.find(space.getDatasourceName());
  	
  	// Materialize a search agent based on the datasource.
  	SearchAgentBase agent = (SearchAgentBase) source.materializeSearchAgent();
  	return prepareAgent(space,agent);
  }

  /**
   * Works like prepareAgent(space) but starts from the datasource's latest-version agent.
   */
  public static SearchAgentBase prepareLatestAgent(DataSpace space) 
  throws NameNotFound, InvalidSyntax {
  	
  	// Get the datasource.
  	Datasource source = DatasourceSvc.find(space.getDatasourceName());
  	
  	// Materialize a search agent based on the datasource.
  	SearchAgentBase agent = (SearchAgentBase) source.materializeLatestSearchAgent();
  	return prepareAgent(space,agent);
  }

  /**
   * Works like prepareAgent(space) but starts from the datasource's latest-revision agent.
   */
  public static SearchAgentBase prepareLatestRevAgent(DataSpace space) 
  throws NameNotFound, InvalidSyntax {
  	
  	// Get the datasource.
  	Datasource source = DatasourceSvc.find(space.getDatasourceName());
  	
  	// Materialize a search agent based on the datasource.
  	SearchAgentBase agent = (SearchAgentBase) source.materializeLatestRevSearchAgent();
  	return prepareAgent(space,agent);
  }

  /**
   * Applies the space's filters, modifiers, criteria and date range to the agent.
   */
  public static SearchAgentBase prepareAgent(DataSpace space, SearchAgentBase agent) 
  throws NameNotFound, InvalidSyntax {
  	
  	agent.setChooseOnlyBinaries(space.getChooseOnlyBinaries());
  	// Filters and modifiers are added to whatever the agent already holds; a null collection from
  	// the space adds nothing.
  	addUnitFilters(space.getUnitFilters(),agent);
  	addListFilters(space.getListFilters(),agent);
  	addCriteriaModifiers(space.getCriteriaModifiers(),agent);
  	// Results are ordered by the space's creation-time field, oldest first.
  	agent.setOrderBy(space.getTimeOfCreationField());
  	agent.setAscending(true);
  	
  	if (null != space.getSpaceCriteria())
  	  agent.setCriteria(space.getSpaceCriteria());
  	  
  	agent.setIncludeHistory(space.getIncludeHistory());
  	agent.setIncludeDependencies(space.getIncludeDependencies());
  	agent.setDatedAfter(space.getDatedAfter());
  	agent.setDatedBefore(space.getDatedBefore());
  	
  	return agent;
  }
  
  /**
   * Each element must be a UnitFilter, or the cast throws ClassCastException part way through,
   * after the earlier elements are added.
   */
  private static void addUnitFilters(Collection c, SearchAgentBase agent) {
	
	if (null == c)
	  return;
	  
	Iterator i = c.iterator();
	while (i.hasNext()) 		
	  agent.add((UnitFilter)i.next());
  }

  /**
   * Each element must be a ListFilter; null input adds nothing.
   */
  private static void addListFilters(Collection c, SearchAgentBase agent) {
	
	if (null == c)
	  return;
	  
	Iterator i = c.iterator();
	while (i.hasNext()) 		
	  agent.add((ListFilter)i.next());
  }
  
  /**
   * Each element must be a CriteriaModifier; null input adds nothing.
   */
  private static void addCriteriaModifiers(Collection c, SearchAgentBase agent) {
  	
  	if (null == c)
  	  return;
  	  
  	Iterator i = c.iterator();
  	while (i.hasNext()) 
  	  agent.add((CriteriaModifier)i.next());
  }

  /**
   * packageName: Provides a name for the package to be created.
   * tarballName: Provides a name for the tarball.
   * updates:     For a given set of Updates available from sourceSpace.
   */
  public static DataPackage createDesignPackage(
	DataSpace sourceSpace, 
	String packageName, 
	Collection updates, 
	String tarballName,
	Authentication id) 
  throws Exception {

	// Both the domain and the server of the space must match this server's, ignoring case.
	// Otherwise InvalidRouting carries the space's domain and server names.
	if (   !sourceSpace.getDomainName().equalsIgnoreCase(Server.getDomainName())
        || !sourceSpace.getServerName().equalsIgnoreCase(Server.getName())) {

      throw new InvalidRouting(
        sourceSpace.getDomainName(),
        sourceSpace.getServerName());
    }

    Datasource source = DatasourceSvc.find(sourceSpace.getDatasourceName());       
    // The space's includeHistory flag decides whether history goes into the design package.
    return source.createDesignPackage(
    	packageName, 
    	updates, 
    	tarballName, 
    	sourceSpace.getIncludeHistory(),
    	id);
  }

  /**
   * packageName: Provides a name for the package to be created.
   * tarballName: Provides a name for the tarball.
   * updates:     For a given set of Updates available from sourceSpace.
   */
  public static DataPackage createPackage(
	DataSpace sourceSpace, 
	String packageName, 
	Collection updates, 
	String tarballName,
	Authentication id) 
  throws Exception {

	if (   !sourceSpace.getDomainName().equalsIgnoreCase(Server.getDomainName())
        || !sourceSpace.getServerName().equalsIgnoreCase(Server.getName())) {

      throw new InvalidRouting(
        sourceSpace.getDomainName(),
        sourceSpace.getServerName());
    }

    Datasource source = DatasourceSvc.find(sourceSpace.getDatasourceName());       
    // Same routing check and history flag as createDesignPackage, but the datasource builds a
    // general package instead.
    return source.createPackage(
    	packageName, 
    	updates, 
    	tarballName,
    	sourceSpace.getIncludeHistory(),
    	id);
  }

  public static Collection importDesignPackage(
    DataSpace targetSpace, 
    DataPackage dPkg,
    Authentication id)
  throws Exception {
	  
	if (   !targetSpace.getDomainName().equalsIgnoreCase(Server.getDomainName())
        || !targetSpace.getServerName().equalsIgnoreCase(Server.getName())) {

      throw new InvalidRouting(
        targetSpace.getDomainName(),
        targetSpace.getServerName());
    }
      
    Datasource target = DatasourceSvc.find(targetSpace.getDatasourceName());      
    // Import uses the target space's mapping set, lock-on-import and overwrite-conflicts settings.
    return target.importDesignPackage(
    	dPkg, 
    	targetSpace.getMappingSet(), 
    	targetSpace.getLockOnImport(), 
    	targetSpace.getOverwriteConflicts(),
    	id);
  }

  public static Collection importPackage(
    DataSpace targetSpace, 
    DataPackage dPkg,
    Authentication id)
  throws Exception {
	  
	if (   !targetSpace.getDomainName().equalsIgnoreCase(Server.getDomainName())
        || !targetSpace.getServerName().equalsIgnoreCase(Server.getName())) {

      throw new InvalidRouting(
        targetSpace.getDomainName(),
        targetSpace.getServerName());
    }
      
    Datasource target = DatasourceSvc.find(targetSpace.getDatasourceName());      
    // Unlike importDesignPackage, no overwrite-conflicts flag is passed.
    return target.importPackage(dPkg, targetSpace.getMappingSet(), targetSpace.getLockOnImport(),id);
  }

  public static Collection synchronizeFromPackage(
    DataSpace targetSpace, 
    DataPackage dPkg,
    Authentication id) 
  throws Exception {
	  
	if (   !targetSpace.getDomainName().equalsIgnoreCase(Server.getDomainName())
        || !targetSpace.getServerName().equalsIgnoreCase(Server.getName())) {

      throw new InvalidRouting(
        targetSpace.getDomainName(),
        targetSpace.getServerName());
    }
      
    Datasource target = DatasourceSvc.find(targetSpace.getDatasourceName());
    // Synchronization goes through synchronizePackage with the same mapping set and lock flag as
    // importPackage.
    return target.synchronizePackage(dPkg, targetSpace.getMappingSet(), targetSpace.getLockOnImport(),id);
  }

  public static ConflictReport reportConflicts(
    DataSpace targetSpace, 
    DataPackage dPkg,
    Authentication id)
  throws Exception {
	  
	if (   !targetSpace.getDomainName().equalsIgnoreCase(Server.getDomainName())
        || !targetSpace.getServerName().equalsIgnoreCase(Server.getName())) {

      throw new InvalidRouting(
        targetSpace.getDomainName(),
        targetSpace.getServerName());
    }
      
    Datasource target = DatasourceSvc.find(targetSpace.getDatasourceName());      
    // Only the package and credentials reach the datasource; none of the space's import settings
    // are passed.
    return target.reportConflicts(dPkg,id);
  }

}
