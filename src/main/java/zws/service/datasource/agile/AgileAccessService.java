/*
 * Declares the remote operations of a bean that works on a datasource named by the first argument
 * of every call. Every method throws RemoteException, as java.rmi.Remote requires. Most calls also
 * end with the caller's Authentication, which is Serializable and travels with the call; the
 * activation, configuration, numbering, class, attribute and purge calls take none. Collections
 * and maps are raw types, so their element types are an agreement between caller and
 * implementation that the compiler does not check.
 */
package zws.service.datasource.agile;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import zws.bill.intralink.BillOfMaterials;
import zws.data.Metadata;
import zws.data.eco.AffectedItem;
import zws.data.eco.ECO;
import zws.lifecycle.LifeCycleOrder;
import zws.security.Authentication;

/**
 * Business interface of the AgileAccessService bean.
 */
public interface AgileAccessService extends java.rmi.Remote {

	/**
	 * activate and refreshConfiguration take only the datasource name, with no Authentication, and
	 * answer nothing.
	 */
	public void activate(String datasourceName) throws RemoteException;

	public void refreshConfiguration(String datasourceName) throws RemoteException;

	/**
	 * Lookups by part number answer a Metadata or a boolean; create, update, delete,
	 * structureBill, redlineStructure and replaceFirstLevelBOM each pair a single-Metadata form
	 * with a Collection form.
	 */
	public Metadata find(String datasourceName, String partnumber, Authentication id) throws RemoteException;

	public boolean contains(String datasourceName, String name, Authentication id) throws RemoteException;

	public boolean hasSubComponent(String datasourceName, String parent, String subcomponent, Authentication id) throws RemoteException;

	public Metadata renumber(String datasourceName, String partnumber, String newNumber, Authentication id) throws RemoteException;

	public void createItems(String datasourceName, Collection metadataList, Authentication id) throws RemoteException;

	/**
	 * createCADParts takes the same kind of list as createItems, plus the createCADDocuments flag.
	 */
	public void createCADParts(String datasourceName, Collection metadataList,boolean createCADDocuments, Authentication id) throws RemoteException;

	public void create(String datasourceName, Metadata data, Authentication id) throws RemoteException;

	/**
	 * The attachFile and attachURL overloads differ only in the ecoNumber argument after the part
	 * number; the shorter forms carry no ECO number.
	 */
	public void attachFile(String datasourceName, String location, String filename, String partnumber, String ecoNumber, Authentication id) throws RemoteException;

	public void attachFile(String datasourceName, String location, String filename, String partnumber, Authentication id) throws RemoteException;

	public void attachURL(String datasourceName, URL url, String description, String partnumber, String ecoNumber, Authentication id) throws RemoteException;

	public void attachURL(String datasourceName, URL url, String description, String partnumber, Authentication id) throws RemoteException;

	/**
	 * replaceURL takes both the old and the new URL, plus a description, for one part number.
	 */
	public void replaceURL(String datasourceName, URL oldURL, URL newURL, String description, String partnumber, Authentication id) throws RemoteException;

	public void replaceFirstLevelBOM(String datasourceName, Metadata data, Authentication id) throws RemoteException;

	public void replaceFirstLevelBOM(String datasourceName, Collection parents, Authentication id) throws RemoteException;

	public void structureBill(String datasourceName, Collection dataList, Authentication id) throws RemoteException;

	public void structureBill(String datasourceName, Metadata data, Authentication id) throws RemoteException;

	public void redlineStructure(String datasourceName, String ecoNumber, Collection dataList, Authentication id) throws RemoteException;

	public void redlineStructure(String datasourceName, String ecoNumber, Metadata data, Authentication id) throws RemoteException;

	public void storeBill(String datasourceName, BillOfMaterials bill, Authentication id) throws RemoteException;

	/**
	 * detectPendingChanges answers a raw Map for the given changed items; its key and value types
	 * are not declared here.
	 */
	public Map detectPendingChanges(String datasourceName, Collection changedItems, Authentication id) throws RemoteException;

	public void update(String datasourceName, Metadata data, Authentication id) throws RemoteException;

	/**
	 * The ecoNumber form of update is the counterpart of the plain form, for both the single
	 * Metadata and the collection.
	 */
	public void update(String datasourceName, Metadata data, String ecoNumber, Authentication id) throws RemoteException;

	public void delete(String datasourceName, Metadata m, Authentication id) throws RemoteException;

	public void delete(String datasourceName, String partNumber, Authentication id) throws RemoteException;

	public void rename(String datasourceName, String name, String newName, Authentication id) throws RemoteException;

	/**
	 * replace takes either a Collection of replacementPairs or one part number with its new part
	 * number.
	 */
	public void replace(String datasourceName, Collection replacementPairs, Authentication id) throws RemoteException;

	public void replace(String datasourceName, String partNumber, String newPartNumber, Authentication id) throws RemoteException;

	public void create(String datasourceName, Collection dataList, Authentication id) throws RemoteException;

	public void storeBill(String datasourceName, Collection dataList, Authentication id) throws RemoteException;

	public void update(String datasourceName, Collection dataList, Authentication id) throws RemoteException;

	public void update(String datasourceName, Collection dataList, String ecoNumber, Authentication id) throws RemoteException;

	public void delete(String datasourceName, Collection dataList, Authentication id) throws RemoteException;

	public ECO findECO(String datasourceName, String number, Authentication id) throws RemoteException;

	/**
	 * createECO has a full form naming class, auto-number source, workflow and change analyst, and
	 * a short form with only the datasource and Authentication.
	 */
	public ECO createECO(String datasourceName, String ecoClass, String autoNumSource, String workflow, String changeAnalyst, Authentication id) throws RemoteException;

	public ECO createECO(String datasourceName, Authentication id) throws RemoteException;

	public void orderRevUpdate(String datasourceName, String ecoNumber, Collection changedItems, Authentication id) throws RemoteException;

	/**
	 * Only orderRelease also takes a lifecycle phase name and a LifeCycleOrder;
	 * orderInitialRelease, moveToNextStatus and addChange answer an ECO.
	 */
	public void orderRelease(String datasourceName, String ecoNumber, Collection changedItems, String lifeCyclePhase, LifeCycleOrder lco, Authentication id) throws RemoteException;

	public ECO orderInitialRelease(String datasourceName, String ecoNumber, Collection affectedItems, Authentication id) throws RemoteException;

	public ECO moveToNextStatus(String datasourceName, String ecoNumber, Authentication id) throws RemoteException;

	public ECO addChange(String datasourceName, String ecoNumber, AffectedItem changedItem, Authentication id) throws RemoteException;

	public Collection findECOs(String datasourceName, String nameCriteria, String descriptionCriteria, String statusCriteria, String workflowCriteria, Authentication id) throws RemoteException;

	public Collection findItems(String datasourceName, String nameCriteria, Authentication id) throws RemoteException;

	/**
	 * establishNewPartNumbers takes a Map of proposed part numbers plus a class and an auto-number
	 * source name and answers a Map; generateNextPartNumber answers one number as a String.
	 */
	public Map establishNewPartNumbers(String datasourceName, Map proposedPartNumbers, String agileClass, String autoNumberSourceName) throws RemoteException;

	public String generateNextPartNumber(String datasourceName, String agileClassName, String autoNumberSourceName) throws RemoteException;

	public Collection listAttributes(String datasourceName, String agileClassName) throws RemoteException;

	public Collection refreshAttributes(String datasourceName, String agileClassName) throws RemoteException;

	/**
	 * listClasses needs only the datasource name, while listAttributes and refreshAttributes also
	 * take a class name.
	 */
	public Collection listClasses(String datasourceName) throws RemoteException;

	/**
	 * purgeItems takes a base class type and a sub class type and answers a Collection, with no
	 * Authentication.
	 */
	public Collection purgeItems(String datasourceName, String baseClassType, String subClassType) throws RemoteException;

}
