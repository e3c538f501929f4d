package zws.service.datasource.agile;

import com.jalvono.api.APIException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import zws.Server;
import zws.application.Configurator;
import zws.application.Names;
import zws.application.Properties;
import zws.bill.intralink.BillOfMaterials;
import zws.data.Metadata;
import zws.data.eco.AffectedItem;
import zws.data.eco.ECO;
import zws.datasource.agile.AgileSource;
import zws.exception.AgileException;
import zws.exception.NameNotFound;
import zws.lifecycle.LifeCycleOrder;
import zws.security.Authentication;
import zws.service.datasource.DatasourceSvc;

/**
 * Implementation of functional service access to Agile datasources.
 */
public class AgileAccessServiceEJB implements SessionBean, AgileAccessService {

	
	/**
	 * Activates the datasource.
	 * @param datasourceName the datasource name
	 */
	public void activate(String datasourceName) throws RemoteException {
		// Every public method follows the same shape. It looks up the named datasource, delegates
		// one call, and reports any failure as a RemoteException whose message is this server's
		// name. The APIException catch has to come before the Exception catch, because Java
		// rejects a catch clause that an earlier, broader one already covers.
		try{
			AgileSource datasource = lookup(datasourceName);
			datasource.activate();
		} catch(APIException e) {
			// The vendor APIException is not passed on as the cause. Its error code, as text, and
			// its message are copied into an AgileException, and that exception travels to the
			// remote caller instead.
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			// Lookup failures, such as NameNotFound or a failed cast in lookup, fall through to
			// the generic catch below. They reach the caller wrapped the same way, without the
			// AgileException conversion.
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Refresh the datasource configuration information.
	 * @param datasourceName the datasource name
	 */
	public void refreshConfiguration(String datasourceName) throws RemoteException {
		try{
			AgileSource datasource = lookup(datasourceName);
			// The configuration is reloaded on the datasource registered under this name, and the
			// object is found through the same lookup as every other call.
			datasource.refreshConfiguration();
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Looks up datasource.
	 * @param datasourceName the datasource name
	 */
	private AgileSource lookup(String datasourceName) throws NameNotFound {
		// The registry returns a general datasource. If the name belongs to a datasource that is
		// not an AgileSource, this cast throws ClassCastException, which callers report as a
		// RemoteException.
		return (AgileSource)DatasourceSvc.find(datasourceName);
	}
	
	/**
	 * Returns metadata associated with the passed partnumber.
	 * @param datasourceName the name of the datasource
	 * @param partnumber the number of the data
	 * @return the metadata
	 */
	public Metadata find(String datasourceName, String partnumber, Authentication id) throws RemoteException {
		// Lookup happens on every call, so a datasource registered or replaced under the same name
		// is picked up on the next request.
		try {
			AgileSource datasource = lookup(datasourceName);
			return datasource.find(partnumber, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Tests whether the specified part exists or not in the passed datasource.
	 * @param datasourceName the datasource name
	 * @param name the part number
	 * @return true if the item exists, false otherwise
	 */
	public boolean contains(String datasourceName, String name, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			return datasource.contains(name, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}

	/**
	 * Returns whether the specified subcomponent exists in the specified parent or not 
	 * on the given Agile datasource.
	 * @param parent the parent of the subcomponents
	 * @param subcomponent the subcomponent to check for
	 * @return true if the subcomponent exists in the parent, false otherwise
	 */
	public boolean hasSubComponent(String datasourceName, String parent, String subcomponent, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			return datasource.hasSubComponent(parent, subcomponent, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Renumbers a part on the given datasource.
	 * @param datasourceName the datasource name
	 * @param partnumber the number of the data
	 * @param newNumber the new number of the part
	 * @return the metadata with the number changed accordingly
	 */
	public Metadata renumber(String datasourceName, String partnumber, String newNumber, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// The returned Metadata comes from the datasource after the number change, not from
			// the arguments.
			return datasource.renumber(partnumber, newNumber, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}

	/**
	 * Creates the supplied metadata on the passed datasource.
	 * @param datasourceName the name of the datasource
	 * @param metadataList a list of Metadata objects
	 */
	public void createItems(String datasourceName, Collection metadataList, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.createItems(metadataList, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}

	/**
	 * Bulk create CAD Parts and Documents from the list.
	 * @param datasourceName the datasource
	 * @param metadataList the list of CAD Part metadata
	 * @param createCADDocuments indicates whether corresponding CAD Documents should also be created
	 * @param id the authentication credentials
	 */
	public void createCADParts(String datasourceName, Collection metadataList,boolean createCADDocuments, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.createCADParts(metadataList, createCADDocuments, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Creates the Metadata on the passed datasource.
	 * @param datasourceName the name of the datasource
	 * @param data the Metadata 
	 */
	public void create(String datasourceName, Metadata data, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.create(data, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Attaches a file from the local directory to the specified part within the specified change object.
	 * @param datasourceName the datasource name
	 * @param location the folder, relative to the local directory, where the file to be attached is located
	 * @param filename the name of the file (without path) to be attached
	 * @param partnumber the part number on which to attach the file
	 * @param ecoNumber the number of the change object to which the attachment will also be associated
	 */
	public void attachFile(String datasourceName, String location, String filename, String partnumber, String ecoNumber, Authentication id) throws RemoteException {
		try {
			// The local path is checked before the datasource is looked up. A path outside the
			// local directory therefore fails even when the datasource name is also wrong.
			File f = findLocalFile(location, filename);
			AgileSource datasource = lookup(datasourceName);
			datasource.attachFile(f, partnumber, ecoNumber, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Attaches a file from the local directory to the specified part number.
	 * @param datasourceName the data source name
	 * @param location the folder, relative to the local directory, where the file to be attached is located
	 * @param filename the name of the file (without path) to be attached
	 * @param partnumber the part number to which the file should be attached
	 * @param id the user id and password
	 */
	public void attachFile(String datasourceName, String location, String filename, String partnumber, Authentication id) throws RemoteException {
		try {
			// Same check as the change-object variant. The two overloads differ only in whether an
			// ECO number is passed to the datasource.
			File f = findLocalFile(location, filename);
			AgileSource datasource = lookup(datasourceName);
			datasource.attachFile(f, partnumber, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Attaches a URL to the specified item with the specified description within the specified change object.
	 * @param datasourceName the data source name
	 * @param url the url to add
	 * @param description the URL description
	 * @param partnumber the part number of item to which the URL should be attached
	 * @param ecoNumber the number of the change object
	 */
	public void attachURL(String datasourceName, URL url, String description, String partnumber, String ecoNumber, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// The URL is handed over unchanged. Unlike attachFile, no local-directory check
			// applies here.
			datasource.attachURL(url, description, partnumber, ecoNumber, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Attaches a URL to the specified item with the specified description.
	 * @param datasourceName the data source name
	 * @param url the url to add
	 * @param description the URL description
	 * @param partnumber the part number of item to which the URL should be attached
	 */
	public void attachURL(String datasourceName, URL url, String description, String partnumber, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.attachURL(url, description, partnumber, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Replaces an old URL with a new URL with the specified description.
	 * @param datasourceName the data source name
	 * @param oldURL the old url to be removed
	 * @param newURL the new url with which the old URL is to be replaced
	 * @param description the description of the new URL
	 * @param partnumber the part number of item to which the URL belongs
	 */
	public void replaceURL(String datasourceName, URL oldURL, URL newURL, String description, String partnumber, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// Both the old and the new URL are passed through as given, and matching of the old
			// URL is left to the datasource.
			datasource.replaceURL(oldURL, newURL, description, partnumber, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Replaces the BOM for the parent data.
	 * @param datasourceName the name of the datasource
	 * @param data the part for which the BOM will be replaced
	 */
	public void replaceFirstLevelBOM(String datasourceName, Metadata data, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// The single-part overload. Passing a literal null for the data does not compile,
			// because the Collection overload below is equally applicable.
			datasource.replaceFirstLevelBOM(data, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Replaces the BOM for the parents.
	 * @param datasourceName the name of the datasource
	 * @param parents a list of parent Metadata objects
	 */
	public void replaceFirstLevelBOM(String datasourceName, Collection parents, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// Takes a Collection of parents. The overloads of replaceFirstLevelBOM, structureBill,
			// redlineStructure, storeBill, create, update and delete all pair a Metadata or String
			// form with a Collection form, so callers must pass a typed reference rather than a
			// bare null.
			datasource.replaceFirstLevelBOM(parents, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}

	/**
	 * Stores the bills included in the Metadata.
	 * @param datasourceName the name of the datasource
	 * @param dataList a list of Metadata objects
	 */
	public void structureBill(String datasourceName, Collection dataList, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.structureBill(dataList, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}

	/**
	 * Stores the bills on the given datasource.
	 * @param datasourceName the name of the datasource
	 * @param data the Metadata of the TLP
	 */
	public void structureBill(String datasourceName, Metadata data, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.structureBill(data, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Redlines the structure of the passed items on the specified ECO.
	 * @param datasourceName the name of the datasource
	 * @param ecoNumber the ECO to be used
	 * @param dataList a list of Metadata objects
	 * @param id the user credentials
	 * @throws RemoteException
	 */
	public void redlineStructure(String datasourceName, String ecoNumber, Collection dataList, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// The ECO number comes before the items here, matching the datasource signature.
			datasource.redlineStructure(ecoNumber, dataList, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Redlines the structure of the passed top level part on the specified ECO.
	 * @param datasourceName the name of the datasource
	 * @param ecoNumber the ECO to be used
	 * @param data the Metadata of the TLP whose bill will be used to replace the existing one
	 * @param id the user credentials
	 * @throws RemoteException
	 */
	public void redlineStructure(String datasourceName, String ecoNumber, Metadata data, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.redlineStructure(ecoNumber, data, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Places the BillOfMaterials into the passed datasource.
	 * @param datasourceName the name of the datasource
	 * @param bill the bill to be placed
	 * @param id the user credentials
	 * @throws RemoteException
	 */
	public void storeBill(String datasourceName, BillOfMaterials bill, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.storeBill(bill, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}

	
	/**
	 * Detects pending changes on a set of given items.
	 * @param datasourceName the datasource name
	 * @param changedItems the items to check
	 * @return a Map describing the pending changes
	 */
	public Map detectPendingChanges(String datasourceName, Collection changedItems, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			return datasource.detectPendingChanges(changedItems, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Updates an item in Agile.
	 * @param datasourceName the datasource
	 * @param data the data to be the basis for the update
	 */
	public void update(String datasourceName, Metadata data, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.update(data, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Updates an item in Agile in a specified change number.
	 * @param datasourceName the datasource
	 * @param data the data to be the basis for the update
	 * @param ecoNumber the change number to be used during the modification
	 */
	public void update(String datasourceName, Metadata data, String ecoNumber, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// Same as update without a change number, except that the change number is forwarded
			// for the datasource to use.
			datasource.update(data, ecoNumber, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	
	/**
	 * Deletes the data from the passed datasource.
	 * @param datasourceName the name of the datasource
	 * @param m the Metadata to be deleted
	 */
	public void delete(String datasourceName, Metadata m, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// Deletes by Metadata. Besides the String part number overload below, a Collection
			// overload also exists, so a literal null second argument is ambiguous at compile
			// time.
			datasource.delete(m, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}

	/**
	 * Deletes the item from the passed datasource.
	 * @param datasourceName the name of the datasource
	 * @param partNumber the number of the part saved as metadata
	 */
	public void delete(String datasourceName, String partNumber, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.delete(partNumber, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}

	/**
	 * Rename the item.
	 * @param datasourceName the name of the datasource
	 * @param name the current name of the item
	 * @param newName the new name of the item
	 */
	public void rename(String datasourceName, String name, String newName, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.rename(name, newName, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	

	/**
	 * Replaces the partnumbers bindings.
	 * @param datasourceName the datasource name
	 * @param replacementPairs a collection of old and new part number pairs
	 */
	public void replace(String datasourceName, Collection replacementPairs, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// The pairs collection is passed through as is, and its element type is not checked
			// here.
			datasource.replace(replacementPairs, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}

	
	/**
	 * Replaces the partnumber binding.
	 */
	public void replace(String datasourceName, String partNumber, String newPartNumber, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.replace(partNumber, newPartNumber, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	

	/**
	 * Creates the supplied metadata on the passed datasource.
	 * @param datasourceName the name of the datasource
	 * @param dataList a list of Metadata objects
	 */
	public void create(String datasourceName, Collection dataList, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.create(dataList, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	

	/**
	 * Stores the bills included in the Metadata.
	 * @param datasourceName the name of the datasource
	 * @param dataList a list of Metadata objects
	 */
	public void storeBill(String datasourceName, Collection dataList, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.storeBill(dataList, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Updates the passed metadata on the datasource.
	 * @param datasourceName the datasource name
	 * @param dataList a list of Metadata objects
	 */
	public void update(String datasourceName, Collection dataList, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.update(dataList, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}

	/**
	 * Behaves the same way as the other update() does, within the specified change number.
	 * @param datasourceName the datasource name
	 * @param dataList a list of Metadata objects
	 * @param ecoNumber the change number to be used during the modification
	 */
	public void update(String datasourceName, Collection dataList, String ecoNumber, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.update(dataList, ecoNumber, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	

	/**
	 * Deletes the metadata from the passed datasource.
	 * @param datasourceName the datasource name
	 * @param dataList a list of Metadata objects
	 */
	public void delete(String datasourceName, Collection dataList, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			datasource.delete(dataList, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	
	/**
	 * Finds and returns the ECO, if any that matches the passed datasource and number.
	 * @param datasourceName the datasource name
	 * @param number the ECO number
	 * @return the ECO metadata
	 */
	public ECO findECO(String datasourceName, String number, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			return datasource.findECO(number, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	

	/**
	 * Creates a Change Object in the specified class.
	 * @param datasourceName the datasource name
	 * @param ecoClass the change object class name
	 * @param autoNumSource the source for autogeneration of the number
	 * @param workflow the workflow name
	 * @param changeAnalyst the name of the individual who is the change analyst for the change
	 * @param id the user credentials
	 * @return an ECO object that includes the ECO metadata and its status
	 */
	public ECO createECO(String datasourceName, String ecoClass, String autoNumSource, String workflow, String changeAnalyst, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			return datasource.createECO(ecoClass, autoNumSource, workflow, changeAnalyst, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Creates an ECO object from the passed datasource.
	 * @param datasourceName the datasource name
	 * @param id the user credentials
	 * @return an ECO object that includes the ECO metadata and its status
	 */
	public ECO createECO(String datasourceName, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			return datasource.createECO(id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Updates the release dates, if possible, of collection of AffectedItems on the given ECO according to the priority passed in on the AffectedItem metadata.
	 * @param datasourceName the datasource name  
	 * @param ecoNumber the change object number
	 * @param changedItems a collection of AffectedItems
	 * @param id the authentication id 
	 */
	public void orderRevUpdate(String datasourceName, String ecoNumber, Collection changedItems, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// Only the ECO number and the items are forwarded. Any ordering of release dates by
			// priority is carried in the AffectedItem metadata and applied by the datasource.
			datasource.orderRevUpdate(ecoNumber, changedItems, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Orders the release of a collection of AffectedItems on the given ECO.
	 * @param datasourceName the datasource name  
	 * @param ecoNumber the change object number
	 * @param changedItems a collection of AffectedItems
	 * @param lifeCyclePhase the life cycle phase to set
	 * @param lco a LifeCycleOrder object that handles phase change orders
	 * @param id the authentication id 
	 */
	public void orderRelease(String datasourceName, String ecoNumber, Collection changedItems, String lifeCyclePhase, LifeCycleOrder lco, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// The LifeCycleOrder object is forwarded unchanged alongside the phase name.
			datasource.orderRelease(ecoNumber, changedItems, lifeCyclePhase, lco, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
		
	
	/**
	 * Orders the initial release of the affected items in the given change object.
	 * @param datasourceName the datasource name
	 * @param ecoNumber the change object number
	 * @param affectedItems the affected items to release
	 * @param id the authentication id
	 * @return the resultant ECO object
	 * @throws RemoteException
	 */
	public ECO orderInitialRelease(String datasourceName, String ecoNumber, Collection affectedItems, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			return datasource.orderInitialRelease(ecoNumber, affectedItems, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Moves the change number to the next status as defined in the workflow.
	 * @param datasourceName the datasource name
	 * @param ecoNumber the string representation of the change object number
	 * @return the resultant ECO object with updated status
	 * @throws RemoteException if the service fails
	 */
	public ECO moveToNextStatus(String datasourceName, String ecoNumber, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// The status returned is whatever the datasource reports after the move. No status is
			// computed here.
			return datasource.moveToNextStatus(ecoNumber, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Adds an item to the ECO.
	 * @param datasourceName the datasource name
	 * @param ecoNumber the passed string representation of the change number that will be modified
	 * @param changedItem the AffectedItem metadata
	 * @return the change number metadata with the additional content, if any
	 * @throws RemoteException if the service fails
	 */
	public ECO addChange(String datasourceName, String ecoNumber, AffectedItem changedItem, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			return datasource.addChange(ecoNumber, changedItem, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	

	/**
	 * Searches and retrieves, if found, the set of ECO objects that match the criteria.
	 * @param datasourceName the datasource name
	 * @param nameCriteria the name criteria
	 * @param descriptionCriteria the description criteria
	 * @param statusCriteria the status criteria
	 * @param workflowCriteria the workflow criteria
	 * @return a list of ECO objects
	 */
	public Collection findECOs(String datasourceName, String nameCriteria, String descriptionCriteria, String statusCriteria, String workflowCriteria, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// All four criteria are forwarded as given, and no defaulting of null or empty
			// criteria happens here.
			return datasource.findECOs(nameCriteria, descriptionCriteria, statusCriteria, workflowCriteria, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Searches and retrieves the set of items in a datasource that match the criteria.
	 * @param datasourceName the datasource name
	 * @param nameCriteria the search criteria
	 * @return a list of Metadata objects
	 */
	public Collection findItems(String datasourceName, String nameCriteria, Authentication id) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			return datasource.findItems(nameCriteria, id);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	
	/**
	 * Establishes new part numbers in place of the proposed part numbers.
	 * @param datasourceName the datasource name
	 * @param proposedPartNumbers a Map of proposed part numbers
	 * @param agileClass the part's class
	 * @param autoNumberSourceName the name of the number source
	 * @return a Map that maps old part numbers to new part numbers
	 * @throws RemoteException if the service fails
	 */
	public Map establishNewPartNumbers(String datasourceName, Map proposedPartNumbers, String agileClass, String autoNumberSourceName) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// This call and the other class, number and attribute calls below take no
			// Authentication. The datasource is used without per-user credentials for them.
			return datasource.establishNewPartNumbers(proposedPartNumbers, agileClass, autoNumberSourceName);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Generates a number for the specified class according to the specified auto number source name.
	 * @param agileClassName the name of the class
	 * @param autoNumberSourceName the name of the number source
	 * @return a newly generated partNumber
	 * @throws RemoteException if the service fails
	 */
	public String generateNextPartNumber(String datasourceName, String agileClassName, String autoNumberSourceName) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// One number is generated per call, so repeated calls advance the number source each
			// time.
			return datasource.generateNextPartNumber(agileClassName, autoNumberSourceName);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Lists the attributes for the given class name.
	 * @param datasourceName the datasource name
	 * @param agileClassName the class name
	 * @return a Collection of attribute information
	 * @throws RemoteException if the service fails
	 */
	public Collection listAttributes(String datasourceName, String agileClassName) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			return datasource.listAttributes(agileClassName);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Refreshes the attribute information and returns the refreshed attribute information.
	 * @param agileClassName the class name used to populate the attribute information
	 * @return a list of attribute information
	 * @throws RemoteException if the service fails
	 */
	public Collection refreshAttributes(String datasourceName, String agileClassName) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// Unlike listAttributes, this asks the datasource to refresh before returning the
			// attribute information.
			return datasource.refreshAttributes(agileClassName);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	
	/**
	 * Lists the classes, subclasses and subclasses to the subclasses.
	 * @return the Agile classes, subclasses, and subclasses to the last level of the classes
	 * @throws RemoteException if the service fails
	 */
	public Collection listClasses(String datasourceName) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			return datasource.listClasses();
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}

	/**
	 * Empties a class according to its name.
	 * @param baseClassType the base agileClass representing the passed subClass
	 * @param subClassType the agileClass to empty
	 * @return the result of the purge
	 * @throws RemoteException if the service fails
	 */
	public Collection purgeItems(String datasourceName, String baseClassType, String subClassType) throws RemoteException {
		try {
			AgileSource datasource = lookup(datasourceName);
			// The public name purgeItems maps onto the datasource's purgeType. The base class and
			// subclass names are passed in that order.
			return datasource.purgeType(baseClassType, subClassType);
		} catch(APIException e) {
			AgileException x = new AgileException(e.getErrorCode().toString(), e.getMessage());
			throw new RemoteException(Server.getName(), x);
		} catch(Exception e) { throw new RemoteException(Server.getName(), e); }
	}
	

	private static String findLocalPath(String location) {
		return new StringBuffer().append(getLocalDirPath()).append(Names.PATH_SEPARATOR).append(location).toString();
	}

	/**
	 * Joins the parts by plain concatenation with no normalisation, so ".." segments remain until
	 * findLocalFile canonicalises the result.
	 */
	private static String findLocalPath(String location, String filename) {
		return new StringBuffer().append(getLocalDirPath()).append(Names.PATH_SEPARATOR).append(location).append(Names.PATH_SEPARATOR).append(filename).toString();
	}

	/**
	 * The local directory is read through Properties.get on every call rather than kept in a
	 * field.
	 */
	private static String getLocalDirPath() {
		return Properties.get(Names.LOCAL_DIR);
	}

	/**
	 * Resolves a caller-supplied location and filename under the configured local directory and
	 * rejects anything that lands outside it. Both canonical paths are compared, so "..", "." and
	 * symbolic links in location or filename are resolved before the check. The file does not have
	 * to exist for the check to pass.
	 */
	private static File findLocalFile(String location, String filename) throws IOException {
		// The base is built from the same property and separator that findLocalPath uses, so the
		// two paths share a prefix before canonicalisation.
		File base = new File(new StringBuffer().append(getLocalDirPath()).append(Names.PATH_SEPARATOR).toString());
		// Canonical paths use the platform File.separator, not Names.PATH_SEPARATOR, so the prefix
		// test below has to use File.separator.
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps a sibling folder from passing the prefix test. With base
		// "/srv/local", the path "/srv/local2/x" starts with "/srv/local" but not with
		// "/srv/local/", so it is rejected.
		if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		File f = new File(findLocalPath(location, filename));
		// For example, with base "/srv/local/", location "../other" and filename "a.txt", the
		// canonical path "/srv/other/a.txt" fails this test and an IOException is thrown. A file
		// placed directly under the base, such as "/srv/local/a.txt", passes.
		if (!f.getCanonicalPath().startsWith(basePath)) {
			// The message repeats the raw location and filename as given, not the resolved path,
			// so the caller can match it to the request. The public methods wrap this IOException
			// in a RemoteException through their generic catch.
			throw new IOException("File is outside the local directory: " + location + Names.PATH_SEPARATOR + filename);
		}
		// The File keeps its uncanonicalised path. It names the same file that was checked above.
		return f;
	}

	/**
	 * Loads the application configuration.
	 */
	public void ejbCreate() {
		// A failure to load the configuration is only printed. The bean is still created, and the
		// failure surfaces later, if at all, in the individual service calls.
		try { Configurator.load(); }
		catch(Exception e) { e.printStackTrace(); }
	}

	/**
	 * SessionBean lifecycle callback.
	 */
	public void ejbRemove() {}

	/**
	 * SessionBean lifecycle callback.
	 */
	public void ejbPassivate() {}

	/**
	 * SessionBean lifecycle callback.
	 */
	public void ejbActivate() {}

	/**
	 * SessionBean lifecycle callback.
	 */
	public void setSessionContext(SessionContext ctx) {}

}
