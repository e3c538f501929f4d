/*
 * Connects the datasource operations to a remote product-data server through the com.jalvono.api
 * session API. It finds, creates, updates, deletes, renames and replaces items, rewrites BOM
 * tables, attaches files and URLs, manages change orders and their affected items, and publishes
 * metadata. Most public methods open a session with login(id), work through private helpers that
 * fetch it again with session(id), and close it with logout(id) in finally. Server items become
 * Metadata through unmarshall, using attribute definitions cached per class and class objects
 * cached by name, and every logout discards the class cache. Creations, deletions and renames are
 * mirrored into SynchronizationSvc through origins.
 */
package zws.datasource.agile;

import com.jalvono.api.APIException;
import com.jalvono.api.AgileSessionFactory;
import com.jalvono.api.ChangeConstants;
import com.jalvono.api.ExceptionConstants;
import com.jalvono.api.IAdmin;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileObject;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAttribute;
import com.jalvono.api.IAutoNumber;
import com.jalvono.api.IChange;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IItem;
import com.jalvono.api.IProperty;
import com.jalvono.api.IQuery;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ITableDesc;
import com.jalvono.api.ITwoWayIterator;
import com.jalvono.api.IWorkflow;
import com.jalvono.api.ItemConstants;
import com.jalvono.api.PropertyConstants;
import com.jalvono.api.TableTypeConstants;
import com.jalvono.zws.connector.AgileConnectorPub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import zws.Server;
import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.bill.intralink.BillOfMaterials;
import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.data.MetadataSubComponent;
import zws.data.eco.AffectedItem;
import zws.data.eco.ECO;
import zws.datasource.DatasourceBase;
import zws.datasource.agile.op.AttachFile;
import zws.datasource.agile.op.PublishBill;
import zws.exception.Duplicate;
import zws.exception.FailedToTransferFile;
import zws.exception.InvalidName;
import zws.exception.NameNotFound;
import zws.exception.NotAFile;
import zws.exception.UnsupportedOperation;
import zws.lifecycle.LifeCycleOrder;
import zws.origin.AgileOrigin;
import zws.origin.Origin;
import zws.search.SearchAgent;
import zws.security.Authentication;
import zws.service.synchronization.SynchronizationSvc;
import zws.util.MapUtil;
import zws.util.Pair;
import zws.util.PrintUtil;
import zws.util.comparator.ObjectComparator;
import zws.xml.util.XMLString;
import zws.xml.xslt.Stylizer;

/**
 * Each instance holds its connection settings (uri, port, webPath, default credentials) and three
 * caches: open sessions by username, class objects by name, and attribute definitions by class
 * name. All calls on the instance share these caches.
 */
public class AgileSource
    extends DatasourceBase
{
    public String getType()
    {
        return "agile";
    }

    public AgileSource()
    {
        super();
    }

    public static void main(String[] args)
    {
        new AgileSource();
    }

    /**
     * None of the three search-agent factories supplies an agent; each returns null, so callers
     * must cope with a missing agent.
     */
    public SearchAgent materializeSearchAgent()
    {
        return null;
    }

    public SearchAgent materializeLatestSearchAgent()
    {
        return null;
    }

    public SearchAgent materializeLatestRevSearchAgent()
    {
        return null;
    }

    /**
     * Returns the given metadata unchanged; neither the flag nor the credentials are consulted,
     * and no session is opened.
     */
    public Metadata findMetadataForPackage(Metadata metadata, boolean subcomponentsHaveMoreInformation, Authentication id)
        throws Exception
    {
        return metadata;
    }

    /**
     * Converts the item with unmarshall, so the result carries the item's origin, class, number
     * and every non-blank visible attribute. A missing item raises NameNotFound rather than
     * returning null, and the session is closed in finally whether or not the lookup fails.
     */
    public Metadata find(String partnumber, Authentication id)
        throws Exception
    {
        try {
            login(id);
            IDataObject x = findItem(partnumber, id);
            if (null == x)
                throw new NameNotFound(partnumber);

            return unmarshall(x);

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Reports whether an item with exactly this number exists; unlike find, a missing item gives
     * false instead of an exception.
     */
    public boolean contains(String name, Authentication id)
        throws Exception
    {
        try {
            login(id);
            return null != findItem(name, id);

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Creates or refreshes every node of the metadata tree on the server as a separate item but
     * builds no BOM rows; structureBill is what links the nodes afterwards.
     */
    public void create(Metadata root, Authentication id)
        throws Exception
    {
        try {
            login(id);
            // mapAllComponents flattens the tree into one map keyed by part number, so a part
            // listed under several parents is created once, from the last metadata seen for that
            // number. Creation order follows HashMap iteration, not tree order.
            for (Iterator i = mapAllComponents(root).values().iterator(); i.hasNext();) {
                Metadata d = (Metadata)i.next();
                createItem(d, id);
            }

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Attaches a local file to the item under one session; attachFileToItem does the
     * replace-then-verify steps.
     */
    public void attachFile(File attachment, String partnumber, Authentication id)
        throws Exception
    {
        try {
            login(id);
            attachFileToItem(attachment, partnumber, id);

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Only the bill's metadata tree is used; its structure is applied through structureBill, which
     * opens its own session.
     */
    public void storeBill(BillOfMaterials bill, Authentication id)
        throws Exception
    {
        Metadata data = bill.getMetadata();
        structureBill(data, id);
    }

    /**
     * Brings the server BOM tree under the root into line with the metadata tree in two passes:
     * first removing children found only on the server, then adding children found only in the
     * metadata. Both trees are turned into maps from part number to a Pair of (node, map of parent
     * number to parent). Comparison is by part number alone, so a quantity change on a part
     * present in both trees is not applied.
     */
    public void structureBill(Metadata data, Authentication id)
        throws Exception
    {
        try {
            login(id);
            IItem root = findItem(data, id);
            if (root == null)
                throw new NameNotFound(data.getName());

            // Example: metadata A with kids B and C against a server A with kids B and D (D of A's
            // class) gives one removal, D from A, and one addition, C under A with C's quantity.
            Map dataParentMap = mapParents(data);
            Map itemParentMap = mapParents(root);
            // delete removed
            Map dels = findRemovedItems(root.getAgileClass().getName(), itemParentMap, dataParentMap);
            for (Iterator i = dels.values().iterator(); i.hasNext();) {

                Pair itemP = (Pair)i.next();
                IItem itemKid = (IItem)itemP.getObject0();
                Map parents = (Map)itemP.getObject1();
                for (Iterator j = parents.values().iterator(); j.hasNext();) {

                    IItem itemParent = (IItem)j.next();
                    removeSubComponent(itemParent, itemKid.getName(), id);
                }
            }

            // add new sub-components
            itemParentMap = mapParents(root);
            // The server map is rebuilt after the removals so that parts just detached no longer
            // count as present. A part already present anywhere in the server tree is not added,
            // even under a parent that does not yet hold it.
            Map adds = findAddedMetadata(itemParentMap, dataParentMap);
            for (Iterator i = adds.values().iterator(); i.hasNext();) {

                Pair dataP = (Pair)i.next();
                Metadata dataKid = (Metadata)dataP.getObject0();
                Map parents = (Map)dataP.getObject1();
                for (Iterator j = parents.values().iterator(); j.hasNext();) {
                    Metadata dataParent = (Metadata)j.next();
                    // Each added part is placed under every parent that lists it in the metadata;
                    // its quantity comes from the child cast to MetadataSubComponent, so every
                    // non-root node has to be of that type.
                    addNewSubComponent(dataParent.get(ATT_PART_NUMBER),
                                       dataKid.get(ATT_PART_NUMBER),
                                       ((MetadataSubComponent)dataKid).getQuantity(), id);
                }
            }

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Overwrites server attributes from the metadata; the part number, life cycle phase and
     * revision keys are never written, and keys that match no visible attribute of the item's
     * class are dropped (see updateItem).
     */
    public void update(Metadata data, Authentication id)
        throws Exception
    {
        try {
            login(id);
            String partnumber = data.get(ATT_PART_NUMBER);
            IDataObject x = findItem(partnumber, id);
            if (null == x)
                throw new NameNotFound(partnumber);

            updateItem(x, data);

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Deletes the item for the metadata and then recurses into its subcomponents, each recursion
     * opening and closing its own session. A null metadata, or a part not found on the server,
     * ends the call without visiting that node's children.
     */
    public void delete(Metadata m, Authentication id)
        throws Exception
    {
        try {
            login(id);
            if (null == m)
                return;

            IItem root = findItem(m, id);
            if (null == root)
                return;

            // Don't delete if the item is different than specified which
            // means the data is out of synch. The object will get "deleted"
            // on the synchronization.
            String agileClassName = m.get(ATT_AGILE_CLASS_TYPE);
            // With no class named, the item is deleted whatever its class; otherwise only on a
            // case-insensitive class match, e.g. "part" matches "Part". Children are still visited
            // when the class differs.
            if (null == agileClassName || "".equals(agileClassName)) {
                deleteItem(root);

            } else {

                if (root.getAgileClass().getName().equalsIgnoreCase(agileClassName)) {
                    deleteItem(root);
                }
            }

            if (!m.hasSubComponents())
                return;

            for (Iterator i = m.getSubComponents().iterator(); i.hasNext();) {
                delete((Metadata)i.next(), id);
            }

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Deletes by part number; deleteItem ignores a null item, so an unknown number deletes
     * nothing.
     */
    public void delete(String partNumber, Authentication id)
        throws Exception
    {
        try {
            login(id);
            IItem root = findItem(partNumber, id);

            deleteItem(root);

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * The new number is checked first, so an existing item is never overwritten (Duplicate); then
     * the old item must exist (NameNotFound).
     */
    public void rename(String name, String newName, Authentication id)
        throws Exception
    {
        try {
            login(id);
            if (null == name)
                throw new NullPointerException("Name is null");

            if (null == newName)
                throw new NullPointerException("New Name is null");

            // prevent name overwrites
            IItem newItem = findItem(newName, id);
            if (null != newItem)
                throw new Duplicate(newName);

            IItem item = findItem(name, id);
            if (null == item)
                throw new NameNotFound(name);

            // The origin is captured before renaming because it records the old item name;
            // resynchronizeToNewItem needs both the old and the renamed origin to move the
            // synchronization links.
            AgileOrigin origin = materializeOrigin(item);
            renameItem(item, newName);
            resynchronizeToNewItem(origin, item);

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Swaps every BOM reference to the old part for the new part, in each assembly listed in the
     * old part's where-used table; neither item is deleted.
     */
    public void replace(String partNumber, String newPartNumber, Authentication id)
        throws Exception
    {
        try {
            login(id);
            IDataObject part = findItem(partNumber, id);
            IDataObject newPart = findItem(newPartNumber, id);

            replaceItem(part, newPart, id);

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Each Pair holds the old number in its first object and the new number in its second, both
     * taken through toString; all pairs run in one session, and a failure stops the loop at that
     * pair.
     */
    public void replace(Collection replacementPairs, Authentication id)
        throws Exception
    {
        Iterator i = replacementPairs.iterator();
        try {
            login(id);
            while (i.hasNext()) {
                Pair p = (Pair)i.next();
                String partNumber = p.getObject0().toString();
                String newPartNumber = p.getObject1().toString();

                IDataObject part = findItem(partNumber, id);
                IDataObject newPart = findItem(newPartNumber, id);

                replaceItem(part, newPart, id);
            }

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * For each entry, ensures a CAD Part with its number exists and, when asked, a CAD Document
     * numbered with a -doc suffix ("100-7" gives "100-7-doc"), placed in the part's BOM with
     * quantity 1. Only objects created here are linked with synchronizeItem; existing ones are
     * left as found.
     */
    public void createCADParts(Collection metadataList, boolean createCADDocuments, Authentication id)
        throws Exception
    {
        Iterator i = metadataList.iterator();
        try {
            login(id);
            IAgileSession session = session(id);
            // Get the class type ID to identify the type of object (in this case CAD Document or CAD Part)
            Integer CADDocClassID = findAgileClassID(CLASS_TYPE_CAD_DOCUMENT);
            Integer CADPartClassID = findAgileClassID(CLASS_TYPE_CAD_PART);
            while (i.hasNext()) {
                Metadata data = (Metadata)i.next();

                String number = data.get(ATT_PART_NUMBER);
                // .getObject() returns an IAgileObject which you need to cast into an IItem.
                IItem part = (IItem)session(id).getObject(2, number);
                if (null == part) {
                    // .createObject returns an IAgileObject which you need to cast back into an IItem. 
                    part = (IItem)session.createObject(CADPartClassID, number);
                    synchronizeItem(data, part);
                }

                if (true == createCADDocuments) {
                    String docNumber = new StringBuffer().append(number).append("-doc").toString();
                    // .getObject() returns an IAgileObject which you need to cast into an IItem.
                    IItem doc = (IItem)session(id).getObject(2, docNumber);
                    if (null == doc) {
                        // The .createObject returns an IAgileObject which you need to cast back into an Item. 
                        doc = (IItem)session.createObject(CADDocClassID, docNumber);
                        synchronizeItem(data, doc);
                    }

                    // addNewSubComponent throws Duplicate when the document is already in the BOM;
                    // that and any other failure here are ignored, so a repeated run moves on to
                    // the next part.
                    try {
                        // Append CAD document to each CAD Part
                        addNewSubComponent(part, doc, 1);
                    } catch (Exception ignore) {
                    }
                }
            }
        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Each entry runs as its own create call with its own session; a failure stops the loop at
     * that entry.
     */
    public void create(Collection dataList, Authentication id)
        throws Exception
    {
        Iterator i = dataList.iterator();
        while (i.hasNext()) {
            Metadata data = (Metadata)i.next();
            create(data, id);
        }
    }

    /**
     * Each metadata tree is structured in its own session, in collection order.
     */
    public void structureBill(Collection dataList, Authentication id)
        throws Exception
    {
        Iterator i = dataList.iterator();
        while (i.hasNext()) {
            Metadata data = (Metadata)i.next();
            structureBill(data, id);
        }
    }

    /**
     * Every element must be a BillOfMaterials; each is handed to storeBill in turn.
     */
    public void storeBill(Collection dataList, Authentication id)
        throws Exception
    {
        Iterator i = dataList.iterator();
        while (i.hasNext()) {
            BillOfMaterials bill = (BillOfMaterials)i.next();
            storeBill(bill, id);
        }
    }

    /**
     * Updates each entry separately; the first failure stops the remaining entries.
     */
    public void update(Collection dataList, Authentication id)
        throws Exception
    {
        Iterator i = dataList.iterator();
        while (i.hasNext()) {
            Metadata data = (Metadata)i.next();
            update(data, id);
        }
    }

    /**
     * Deletes each metadata tree in turn through delete(Metadata), including its subcomponents.
     */
    public void delete(Collection dataList, Authentication id)
        throws Exception
    {
        Iterator i = dataList.iterator();
        while (i.hasNext()) {
            Metadata data = (Metadata)i.next();
            delete(data, id);
        }
    }

    /**
     * Searches the "Change Orders" class for a change whose cover-page number equals the given
     * one, ignoring case. The result is null unless exactly one change matches, so zero and
     * several matches both give null.
     */
    public ECO findECO(String number, Authentication id)
        throws Exception
    {
        try {
            login(id);
            // Find the change with the given number
            IAgileSession session = session(id);
            IAdmin admin = session.getAdminInstance();

            // The general search works like this:
            IAgileClass cls = admin.getAgileClass("Change Orders");
            IQuery query = (IQuery)session.createObject(-5, cls);
            query.setCaseSensitive(false);
            String criteria = "[Cover Page.Number] == $0";
            query.setCriteria(criteria, new Object[] { number });

            ITable queryResults = query.execute();

            if (1 != queryResults.size())
                return null;

            Iterator i = queryResults.getReferentIterator();
            IChange changeOrder = (IChange)i.next();
            ECO eco = unmarshall(changeOrder);

            return eco;

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Creates a change of the ECO class numbered by the class's first auto-number source; no
     * workflow or other value is set before it is converted to an ECO.
     */
    public ECO createECO(Authentication id)
        throws Exception
    {
        try {
            login(id);

            IAdmin admin = session(id).getAdminInstance();
            IAgileClass ecoClass = admin.getAgileClass(ChangeConstants.CLASS_ECO);
            IAutoNumber[] numMaker = ecoClass.getAutoNumberSources();
            IChange change = (IChange)session(id).createObject(ecoClass, numMaker[0]);
            ECO eco = unmarshall(change);

            return eco;

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Builds query criteria only from arguments that are non-null and non-blank, numbering
     * parameters $0, $1, ... in the order name, description, status, workflow, and joining the
     * clauses with and. Name, description and workflow use like, so wildcards in those arguments
     * reach the query; status uses ==.
     */
    public Collection findECOs(String nameCriteria, String descriptionCriteria, String statusCriteria, String workflowCriteria, Authentication id)
        throws Exception
    {
        Collection ecoList = new Vector();

        // Get a session and find all changes matching the
        // given number, description, status and workflow criteria
        try {
            login(id);
            IAgileSession session = session(id);
            IAdmin admin = session.getAdminInstance();

            // The general search works like this:
            IAgileClass cls = admin.getAgileClass("Change Orders");
            IQuery query = (IQuery)session.createObject(-5, cls);
            query.setCaseSensitive(false);

            String cName = null;
            String cDescription = null;
            String cStatus = null;
            String cWorkflow = null;

            if ((null != nameCriteria) && !("".equals(nameCriteria.trim()))) {
                cName = nameCriteria;
            }
            if ((null != descriptionCriteria) && !("".equals(descriptionCriteria.trim()))) {
                cDescription = descriptionCriteria;
            }
            if ((null != statusCriteria) && !("".equals(statusCriteria.trim()))) {
                cStatus = statusCriteria;
            }
            if ((null != workflowCriteria) && !("".equals(workflowCriteria.trim()))) {
                cWorkflow = workflowCriteria;
            }

            // Example: only name "C1%" and status "Open" give "[Cover Page.Number] like $0  and
            // [<ATT_COVER_PAGE_STATUS>] == $1 " with params ["C1%", "Open"]; the parameter index
            // is always params.size() at the moment the clause is added.
            String criteria = "";
            Vector params = new Vector();
            if (null != cName) {
                criteria = new StringBuffer().append("[Cover Page.Number] like $").append(params.size()).append(" ").toString();
                params.add(cName);
            }
            if (null != cDescription) {
                if (!"".equals(criteria))
                    criteria = new StringBuffer().append(criteria).append(" and ").toString();
                criteria = new StringBuffer().append(criteria).append("[").append(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION).append("] like $").append(params.size()).append(" ").toString();
                params.add(cDescription);
            }
            if (null != cStatus) {
                if (!"".equals(criteria))
                    criteria = new StringBuffer().append(criteria).append(" and ").toString();
                criteria = new StringBuffer().append(criteria).append("[").append(ChangeConstants.ATT_COVER_PAGE_STATUS).append("] == $").append(params.size()).append(" ").toString();
                params.add(cStatus);
            }
            if (null != cWorkflow) {
                if (!"".equals(criteria))
                    criteria = new StringBuffer().append(criteria).append(" and ").toString();
                criteria = new StringBuffer().append(criteria).append("[").append(ChangeConstants.ATT_COVER_PAGE_WORKFLOW).append("] like $").append(params.size()).append(" ").toString();
                params.add(cWorkflow);
            }

            // With every argument blank, the empty criteria string is set without parameters, and
            // whatever the query then returns is converted.
            if (params.isEmpty())
                query.setCriteria(criteria);
            else
                query.setCriteria(criteria, params.toArray());

            ITable queryResults = query.execute();

            for (Iterator i = queryResults.getReferentIterator(); i.hasNext();) {
                IChange changeOrder = (IChange)i.next();
                ecoList.add(unmarshall(changeOrder));
            }

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
        for (Iterator i = ecoList.iterator(); i.hasNext();) {
            ECO c = (ECO)i.next();
        }
        return ecoList;
    }

    /**
     * An item counts as released when its title-block rev release date is present and not blank;
     * the life cycle phase is not consulted.
     */
    private boolean isReleased(IItem item)
        throws APIException
    {
        Object o = item.getValue(ItemConstants.ATT_TITLE_BLOCK_REV_RELEASE_DATE);
        if (o == null)
            return false;

        if ("".equals(o.toString().trim()))
            return false;

        return true;
    }

    /**
     * Adds each given item to the change with defaults filled in when blank (description "Pilot
     * Production Release", phase "Pre-Release"), then walks that item's BOM to add unreleased
     * children the same way. No login is done here; helpers open a session on demand through
     * session(id), and the closing findECO call logs out.
     */
    public ECO orderInitialRelease(String ecoNumber, Collection changedItems, Authentication id)
        throws Exception
    {
        IChange eco = findChange(ecoNumber, id);
        Iterator i = changedItems.iterator();
        // The affected-items table is fetched once and shared with the BOM walk, so rows added for
        // one item are seen when later items and children are checked.
        ITable affectedItems = eco.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);

        while (i.hasNext()) {
            AffectedItem affectedItem = (AffectedItem)i.next();
            if ((null == affectedItem.getDescription()) || (("".equals(affectedItem.getDescription().trim()))))
                affectedItem.setDescription("Pilot Production Release");

            if ((null == affectedItem.getNewLifeCyclePhase()) || (("".equals(affectedItem.getNewLifeCyclePhase().trim()))))
                affectedItem.setNewLifeCyclePhase("Pre-Release");

            addChange(eco, affectedItem, id);
            IItem item = findItem(affectedItem.getItemNumber(), id);
            orderInitialReleaseOfBOM(eco, affectedItems, item);
        }

        return findECO(ecoNumber, id);
    }

    /**
     * Depth-first over the BOM: a child already released, or already listed on the change, is
     * skipped and its own children are not visited through it, which also stops shared
     * subassemblies being added twice. Every other child gets a row with the fixed initial-release
     * defaults and is then descended into.
     */
    private void orderInitialReleaseOfBOM(IChange eco, ITable affectedItems, IItem item)
        throws Exception
    {
        ITable bomTable = item.getTable(ItemConstants.TABLE_BOM);
        Iterator i = bomTable.getReferentIterator();
        AffectedItem init = new AffectedItem();
        init.setDescription("Pilot Production Release");
        init.setNewLifeCyclePhase("Pre-Release");
        while (i.hasNext()) {
            IItem dep = (IItem)i.next();

            if (isReleased(dep))
                continue;

            if (listedAsAffectedItem(dep.getName(), affectedItems))
                continue;

            addChange(eco, affectedItems, dep, init);
            orderInitialReleaseOfBOM(eco, affectedItems, dep);
        }
    }

    /**
     * Like orderInitialRelease but for a named phase: the phase always overrides the item's own,
     * and a blank description becomes the phase plus " Release", e.g. "Production" gives
     * "Production Release". Sessions are opened on demand through session(id) and none is closed
     * here.
     */
    public void orderRelease(String ecoNumber, Collection changedItems, String lifeCyclePhase, LifeCycleOrder lco, Authentication id)
        throws Exception
    {
        IChange eco = findChange(ecoNumber, id);
        Iterator i = changedItems.iterator();
        ITable affectedItems = eco.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
        while (i.hasNext()) {
            AffectedItem affectedItem = (AffectedItem)i.next();

            if ((null == affectedItem.getDescription()) || (("".equals(affectedItem.getDescription().trim()))))
                affectedItem.setDescription(new StringBuffer().append(lifeCyclePhase).append(" Release").toString());

            affectedItem.setNewLifeCyclePhase(lifeCyclePhase);

            addChange(eco, affectedItem, id);
            IItem item = findItem(affectedItem.getItemNumber(), id);
            orderReleaseOfBOM(eco, affectedItems, item, lifeCyclePhase, lco);
        }
    }

    /**
     * One AffectedItem template, without an item number, is reused for every child; the listed
     * check is made here by the child's name. A listed child is skipped; a released child is also
     * skipped when lco.comesAfter(lifeCyclePhase, its current phase) is true, and a skipped
     * child's subtree is not walked through it.
     */
    public void orderReleaseOfBOM(IChange eco, ITable affectedItems, IItem item, String lifeCyclePhase, LifeCycleOrder lco)
        throws Exception
    {
        ITable bomTable = item.getTable(ItemConstants.TABLE_BOM);
        Iterator i = bomTable.getReferentIterator();
        AffectedItem change = new AffectedItem();

        if ((null == change.getDescription()) || (("".equals(change.getDescription().trim()))))
            change.setDescription(new StringBuffer().append(lifeCyclePhase).append(" Release").toString());

        change.setNewLifeCyclePhase(lifeCyclePhase);

        while (i.hasNext()) {
            IItem dep = (IItem)i.next();

            if (listedAsAffectedItem(dep.getName(), affectedItems))
                continue;

            if ((isReleased(dep)) && (lco.comesAfter(lifeCyclePhase, getLifeCyclePhase(dep))))
                continue;

            addChange(eco, affectedItems, dep, change);
            orderReleaseOfBOM(eco, affectedItems, dep, lifeCyclePhase, lco);
        }
    }

    /**
     * Returns the title-block phase as text, or "" when the value is null or reading it fails, so
     * the comparison in orderReleaseOfBOM never receives null.
     */
    private String getLifeCyclePhase(IItem item)
    {
        try {
            Object x = item.getValue(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE);
            if (null == x)
                return "";

            return x.toString();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return "";
    }

    /**
     * Disables the pending-change and add-affected-item warnings on the session before adding the
     * row, then returns the change re-read through findECO. The item number must name an existing
     * item.
     */
    public ECO addChange(String ecoNumber, AffectedItem changedItem, Authentication id)
        throws Exception
    {
        try {
            login(id);
            session(id).disableWarning(ExceptionConstants.APDM_PENDINGCHANGE_ITEM_WARNING);
            session(id).disableWarning(ExceptionConstants.APDM_CHANGE_ADD_AFFECTEDITEM);
            IChange eco = findChange(ecoNumber, id);
            ITable affectedItems = eco.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
            IItem item = findItem(changedItem.getItemNumber(), id);
            addChange(eco, affectedItems, item, changedItem);
            return findECO(ecoNumber, id);

        } catch (Exception e) {

            throw e;

        } finally {

            logout(id);
        }
    }

    /**
     * Adds one affected-items row unless the item number is already listed, so a second call adds
     * nothing. The new revision is the requested one or, when none is given, findNextRevision's
     * guess; a blank result is left out of the row values. Description and phase are written only
     * when non-null.
     */
    private void addChange(IChange eco, ITable affectedItems, IItem item, AffectedItem changedItem)
        throws Exception
    {
        if (listedAsAffectedItem(changedItem.getItemNumber(), affectedItems))
            return;

        IRow row = affectedItems.createRow(item);
        Map params = new HashMap();
        if (null != changedItem.getDescription())
            params.put(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_DESCRIPTION, changedItem.getDescription());

        String nextRev = changedItem.getNewRev();
        if (null == changedItem.getNewRev())
            nextRev = findNextRevision(item);

        if ((null != nextRev) && !("".equals(nextRev.trim())))
            params.put(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV, nextRev);

        if (null != changedItem.getNewLifeCyclePhase())
            params.put(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE, changedItem.getNewLifeCyclePhase());

        row.setValues(params);
    }

    /**
     * Same row logic as the four-argument addChange, but it looks up the item and reads the
     * change's affected-items table itself; the item lookup happens before the listed check.
     */
    private void addChange(IChange eco, AffectedItem changedItem, Authentication id)
        throws Exception
    {
        IItem item = findItem(changedItem.getItemNumber(), id);
        ITable affectedItems = eco.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
        if (listedAsAffectedItem(changedItem.getItemNumber(), affectedItems))
            return;

        IRow row = affectedItems.createRow(item);
        Map params = new HashMap();
        if (null != changedItem.getDescription())
            params.put(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_DESCRIPTION, changedItem.getDescription());

        String nextRev = changedItem.getNewRev();
        if (null == changedItem.getNewRev())
            nextRev = findNextRevision(item);

        if ((null != nextRev) && !("".equals(nextRev.trim())))
            params.put(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV, nextRev);

        if (null != changedItem.getNewLifeCyclePhase())
            params.put(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE, changedItem.getNewLifeCyclePhase());

        row.setValues(params);
    }

    /**
     * Runs a case-insensitive like query on item numbers over the item base class and converts
     * each hit with unmarshall. No login or logout happens here; the session comes from
     * session(id). An APIException ends the search and returns whatever was converted before it.
     */
    public Collection findItems(String nameCriteria, Authentication id)
        throws Exception
    {
        Collection itemList = new Vector();
        try {
            IAgileSession session = session(id);
            IQuery query = (IQuery)session.createObject(-5, ItemConstants.CLASS_ITEM_BASE_CLASS);
            query.setCaseSensitive(false);
            query.setCriteria("[Number] like $0", new Object[] { nameCriteria });

            ITable queryResults = query.execute();

            for (Iterator i = queryResults.getReferentIterator(); i.hasNext();) {
                IDataObject item = (IDataObject)i.next();
                itemList.add(unmarshall(item));
            }
        } catch (APIException ex) {
        }
        for (Iterator i = itemList.iterator(); i.hasNext();) {
            Metadata d = (Metadata)i.next();
        }
        return itemList;
    }

    /**
     * Resolves each proposed number: a null or blank proposal, or one already used on the server,
     * is replaced by the next number from the named auto-number source. Example: bracket = "",
     * plate = "P-1", cap = "P-9" with only P-1 on the server gives new numbers for bracket and
     * plate and keeps P-9. Runs under the default credentials.
     */
    public Map establishNewPartNumbers(Map proposedPartNumbers, String agileClass, String autoNumberSourceName)
        throws Exception
    {
        IAgileSession session = session(getDefaultAuthentication());
        IAdmin admin = session.getAdminInstance();
        IAgileClass cls = findAgileClass(agileClass);

        Map partNumbers = new HashMap();
        for (Iterator i = proposedPartNumbers.keySet().iterator(); i.hasNext();) {
            String name = i.next().toString();
            String number = (String)proposedPartNumbers.get(name);
            if ((null == number) || ("".equals(number.trim()))) {
                number = generateNextPartNumber(cls, autoNumberSourceName);

            } else {

                if (containsItem(number, getDefaultAuthentication())) {
                    number = generateNextPartNumber(cls, autoNumberSourceName);
                }
            }

            partNumbers.put(name, number);
        }

        return partNumbers;
    }

    public String generateNextPartNumber(String agileClass, String autoNumberSourceName)
        throws Exception
    {
        IAgileSession session = session(getDefaultAuthentication());
        IAdmin admin = session.getAdminInstance();
        IAgileClass cls = findAgileClass(agileClass);

        return generateNextPartNumber(cls, autoNumberSourceName);
    }

    /**
     * Chooses the auto-number source: with several sources a name is required (InvalidName
     * otherwise); with exactly one source and no name that source is used; otherwise the name is
     * matched ignoring case. Examples: one source and a blank name give that source; sources S1
     * and S2 with name "s2" give S2; an unmatched name, or no sources at all, raises NameNotFound.
     */
    public String generateNextPartNumber(IAgileClass cls, String autoNumberSourceName)
        throws Exception
    {
        IAutoNumber[] sourceList = cls.getAutoNumberSources();
        IAutoNumber source = null;

        if ((sourceList.length > 1) && ((null == autoNumberSourceName) || ("".equals(autoNumberSourceName.trim()))))
            throw new InvalidName(autoNumberSourceName);

        if ((sourceList.length != 1) || ((null != autoNumberSourceName) && !("".equals(autoNumberSourceName.trim())))) {
            for (int i = 0; i < sourceList.length; i++) {
                if (autoNumberSourceName.equalsIgnoreCase(sourceList[i].getName())) {
                    source = sourceList[i];
                    break;
                }
            }
        }
        else {
            source = sourceList[0];
        }

        if (null == source)
            throw new NameNotFound(autoNumberSourceName);

        String nextAutoNumber = source.getNextNumber();

        return nextAutoNumber;
    }

    /**
     * Returns the sorted attribute keys known for the class under the default credentials, using
     * the cache when it is filled; keys include both the lowercase name and its XML-name form.
     */
    public Collection listAttributes(String agileClassName)
        throws Exception
    {
        try {
            login(getDefaultAuthentication());
            return listAttributeNames(agileClassName);

        } catch (Exception e) {

            throw e;

        } finally {

            logout(getDefaultAuthentication());
        }
    }

    /**
     * Forces a reload of the class's attribute definitions before listing them, so attributes
     * changed on the server since the cache was filled show up.
     */
    public Collection refreshAttributes(String agileClassName)
        throws Exception
    {
        try {
            login(getDefaultAuthentication());
            loadAttributes(agileClassName);
            return listAttributeNames(agileClassName);

        } catch (APIException e) {

            throw e;

        } catch (Exception e) {

            e.printStackTrace();
            throw e;

        } finally {

            logout(getDefaultAuthentication());
        }
    }

    /**
     * Class names come from a fresh load each time, because the login around this call first logs
     * out, which discards the class cache.
     */
    public Collection listClasses()
        throws Exception
    {
        try {
            login(getDefaultAuthentication());
            return listClassNames();

        } catch (Exception e) {

            throw e;

        } finally {

            logout(getDefaultAuthentication());
        }
    }

    private boolean containsItem(String name, Authentication id)
        throws Exception
    {
        return null != findItem(name, id);
    }

    /**
     * A null metadata gives null rather than an exception; otherwise the lookup uses the
     * metadata's part number key.
     */
    private IItem findItem(Metadata m, Authentication id)
        throws Exception
    {
        if (null == m)
            return null;

        return findItem(m.get(ATT_PART_NUMBER), id);
    }

    /**
     * Fetches the object by number through getObject(2, ...) and casts it to IItem; callers treat
     * a null result as not found.
     */
    private IItem findItem(String number, Authentication id)
        throws Exception
    {
        return (IItem)session(id).getObject(2, number);
    }

    /**
     * Same lookup as findItem but through getObject(3, ...), cast to IChange; callers check for
     * null.
     */
    private IChange findChange(String number, Authentication id)
        throws Exception
    {
        return (IChange)session(id).getObject(3, number);
    }

    /**
     * Creates the item only when its number is not yet on the server, defaulting the class to
     * "Part" when blank, then links it with synchronizeItem and writes attributes with updateItem.
     * An existing item is updated in place, not rejected, and its class is never changed to match
     * the metadata.
     */
    private IItem createItem(Metadata data, Authentication id)
        throws Exception
    {
        String partnumber = data.get(ATT_PART_NUMBER);
        if (null == partnumber)
            throw new InvalidName("NULL");

        String agileClass = data.get(ATT_AGILE_CLASS_TYPE);
        if ((null == agileClass) || ("".equals(agileClass)))
            agileClass = CLASS_TYPE_PART;

        IItem x = findItem(partnumber, id);
        if (null == x) {
            x = (IItem)createAgileObject(agileClass, partnumber, id);
        }
        synchronizeItem(data, x);
        updateItem(x, data);
        return x;
    }

    /**
     * The file must exist and be a regular file, and the part number must be non-null. Any
     * attachment row with the same file name is removed first, so a re-attach replaces rather than
     * duplicates. The upload runs through AttachFile against getURL(), and the item's attachments
     * are read back; a missing row raises FailedToTransferFile, and only after that check passes
     * is the local file deleted in production mode.
     */
    private void attachFileToItem(File attachment, String partnumber, Authentication id)
        throws Exception
    {
        if (!attachment.exists()) {
            throw new NotAFile(attachment);
        }
        if (!attachment.isFile()) {
            throw new NotAFile(attachment);
        }
        if (null == partnumber)
            throw new InvalidName("NULL");

        // Before adding the attachment..delete the existing one
        removeAttachment(partnumber, attachment.getName(), id);

        AttachFile attacher = new AttachFile();
        attacher.setAuthentication(id);
        attacher.setURL(getURL());
        attacher.setPartnumber(partnumber);
        attacher.setAttachment(attachment);
        attacher.execute();

        // verify the attachment was successful
        boolean verified = verifyAttachment(partnumber, attachment.getName(), id);
        if (!verified)
            throw new FailedToTransferFile(attachment, getURL());

        if (Server.productionMode())
            attachment.delete();
    }

    // remove the existing attachment
    private void removeAttachment(String partnumber, String filename, Authentication id)
        throws Exception
    {

        // The item must exist, else NameNotFound. Rows are matched by exact, case-sensitive file
        // name.
        IItem item = findItem(partnumber, id);
        if (null == item)
            throw new NameNotFound(partnumber);

        ITable table = item.getTable(ItemConstants.TABLE_ATTACHMENTS);
        boolean moreAttachments = true;
        // After removing a row the scan restarts from a fresh iterator instead of continuing the
        // old one, and the loop ends only after a full pass finds no match, so every row with this
        // name goes; two rows named a.pdf take three passes.
        while (moreAttachments) {

            moreAttachments = false;
            for (ITwoWayIterator i = table.getTableIterator(); i.hasNext();) {
                IRow row = (IRow)i.next();
                Object o = row.getValue(ItemConstants.ATT_ATTACHMENTS_FILE_NAME);
                String name = o.toString();
                if (name.equals(filename)) {
                    table.removeRow(row);
                    moreAttachments = true;
                    break;
                }
            }
        }
    }

    /**
     * True when at least one attachment row has exactly this file name; the whole table is scanned
     * even after a match.
     */
    private boolean verifyAttachment(String partnumber, String filename, Authentication id)
        throws Exception
    {
        boolean verified = false;

        IItem item = findItem(partnumber, id);
        ITable table = item.getTable(ItemConstants.TABLE_ATTACHMENTS);
        for (ITwoWayIterator i = table.getTableIterator(); i.hasNext();) {
            IRow row = (IRow)i.next();
            Object o = row.getValue(ItemConstants.ATT_ATTACHMENTS_FILE_NAME);
            String name = o.toString();
            if (name.equals(filename)) {
                verified = true;
            }
        }
        return verified;
    }

    /**
     * Collects attribute-ID to value pairs and writes them in one setValues call; nothing is
     * written when no key qualifies. Metadata keys are matched to the class's visible attributes
     * by lowercase name or its XML-name form.
     */
    private void updateItem(IDataObject target, Metadata data)
        throws Exception
    {
        Map definedAttributes = findAttributes(target.getAgileClass().getName());
        Map attValues = new HashMap();
        for (Iterator i = data.getAttributes().keySet().iterator(); i.hasNext();) {
            String key = i.next().toString();
            // Number, phase and revision are never written through this path; renameItem and the
            // change-order methods are where those values change.
            if (key.equalsIgnoreCase(ATT_PART_NUMBER) || key.equalsIgnoreCase(ATT_RELEASE_PHASE) || key.equalsIgnoreCase(ATT_REVISION))
                continue;

            IAttribute att = (IAttribute)definedAttributes.get(key.toLowerCase());
            if (null == att) {
                continue;
            }
            Integer attID = (Integer)att.getId();
            String value = data.get(key);
            try {
                // Over-long values are cut to maxLength minus 4 characters plus "...", e.g. max 10
                // and a 15-character value give 6 characters plus "...", 9 in all. A
                // NoSuchMethodError from getMaxLength is ignored and the value is written uncut.
                int len = att.getMaxLength();
                if ((null != value) && (value.length() > len))
                    value = new StringBuffer().append(value.substring(0, att.getMaxLength() - 4)).append("...").toString();

            } catch (NoSuchMethodError ignore) {
            }

            attValues.put(attID, value);
        }
        if (!(attValues.isEmpty()))
            target.setValues(attValues);
    }

    /**
     * Renames by writing the title-block number attribute through its ID rather than by creating a
     * new item.
     */
    private void renameItem(IItem item, String newName)
        throws Exception
    {
        if (null == item)
            throw new NullPointerException("Item is null");

        if (null == newName)
            throw new NullPointerException("New Name is null");

        IAttribute att = item.getAgileClass().getAttribute(ItemConstants.ATT_TITLE_BLOCK_NUMBER);
        item.setValue(att.getId(), newName);
    }

    /**
     * Visits each row of the old part's where-used table, finds that parent by its item number and
     * rewrites the parent's BOM.
     */
    private void replaceItem(IDataObject part, IDataObject newPart, Authentication id)
        throws Exception
    {
        ITable whereUsedTable = part.getTable(ItemConstants.TABLE_WHEREUSED);
        for (ITwoWayIterator i = whereUsedTable.getTableIterator(); i.hasNext();) {
            IRow row = (IRow)i.next();
            String partNumber = row.getValue(ItemConstants.ATT_WHERE_USED_ITEM_NUMBER).toString();
            IItem root = findItem(partNumber, id);
            replaceReference(root, part, newPart);
        }
    }

    /**
     * Matching BOM rows are gathered before any is removed, so the table is not changed while its
     * iterator is in use. Each match becomes a new row with the new number and the old quantity
     * text, e.g. a row for X with quantity 4 becomes a row for Y with quantity 4.
     */
    private void replaceReference(IDataObject root, IDataObject ref, IDataObject newRef)
        throws Exception
    {
        Collection replacements = new Vector();
        ITable bomTable = root.getTable(ItemConstants.TABLE_BOM);
        for (ITwoWayIterator i = bomTable.getTableIterator(); i.hasNext();) {
            IRow row = (IRow)i.next();
            String partNumber = row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER).toString();
            if (partNumber.equals(ref.getName())) {
                replacements.add(row);
            }
        }
        Map p = new HashMap();
        for (Iterator j = replacements.iterator(); j.hasNext();) {
            IRow row = (IRow)j.next();
            String quantity = row.getValue(ItemConstants.ATT_BOM_QTY).toString();
            bomTable.removeRow(row);
            p.put(ItemConstants.ATT_BOM_ITEM_NUMBER, newRef.getName());
            p.put(ItemConstants.ATT_BOM_QTY, quantity);
            bomTable.createRow(p);
        }
    }

    /**
     * The origin is built while the item is still live and then used to purge its synchronization
     * records once the deletes are done.
     */
    private void deleteItem(IItem root) throws Exception
    {
        if (null == root)
            return;

        AgileOrigin origin = materializeOrigin(root);

        // An item not yet marked deleted gets one delete; if it then reports deleted, or already
        // did, delete is called once more.
        if (!root.isDeleted()) {
            root.delete();
        }

        if (root.isDeleted()) {
            root.delete();
        }

        unsynchronizeItem(origin);
    }

    /**
     * Both names must be non-null and the root must exist; the work is then done by the
     * IItem/String overload.
     */
    private void addNewSubComponent(String root, String kid, int quantity, Authentication id)
        throws Exception
    {
        if (null == root)
            throw new NullPointerException("Root item is null");

        if (null == kid)
            throw new NullPointerException("Subcomponent name is null");

        IItem r = findItem(root, id);
        if (null == r)
            throw new NameNotFound(root);

        addNewSubComponent(r, kid, quantity, id);
    }

    /**
     * The child must exist on the server, but an existing BOM row for it is not checked, so two
     * calls add two rows. Quantity is written as text, e.g. 3 becomes "3".
     */
    private void addNewSubComponent(IItem root, String kid, int quantity, Authentication id)
        throws Exception
    {
        if (null == root)
            throw new NullPointerException("Root item is null");

        if (null == kid)
            throw new NullPointerException("Subcomponent name is null");

        IItem k = findItem(kid, id);
        if (null == k)
            throw new NameNotFound(kid);

        ITable bomTable = root.getTable(ItemConstants.TABLE_BOM);
        Map p = new HashMap();
        p.put(ItemConstants.ATT_BOM_ITEM_NUMBER, kid);
        p.put(ItemConstants.ATT_BOM_QTY, new StringBuffer().append("").append(quantity).toString());
        bomTable.createRow(p);
    }

    /**
     * Unlike the String overload, this one refuses a child already in the BOM with Duplicate;
     * createCADParts catches that and moves on.
     */
    private void addNewSubComponent(IItem root, IItem kid, int quantity)
        throws Exception
    {
        if (null == root)
            throw new NullPointerException("Root item is null");

        if (null == kid)
            throw new NullPointerException("Subcomponent name is null");

        ITable bomTable = root.getTable(ItemConstants.TABLE_BOM);
        if (isInBOM(bomTable, kid.getName()))
            throw new Duplicate(new StringBuffer().append("BOM entry: ").append(kid.getName()).toString());

        Map p = new HashMap();
        p.put(ItemConstants.ATT_BOM_ITEM_NUMBER, kid.getName());
        p.put(ItemConstants.ATT_BOM_QTY, new StringBuffer().append("").append(quantity).toString());
        bomTable.createRow(p);
    }

    /**
     * Compares exact, case-sensitive item numbers row by row and stops at the first match.
     */
    private boolean isInBOM(ITable bomTable, String number)
        throws Exception
    {
        for (ITwoWayIterator i = bomTable.getTableIterator(); i.hasNext();) {
            IRow row = (IRow)i.next();
            String itemNumber = row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER).toString();
            if (number.equals(itemNumber))
                return true;

        }
        return false;
    }

    /**
     * Removes every BOM row for the child number, but only when the child exists and its class
     * name matches the root's ignoring case; rows are collected first and removed after the scan.
     * A null BOM table leaves the root untouched.
     */
    private void removeSubComponent(IItem root, String kid, Authentication id)
        throws Exception
    {
        Collection deletes = new Vector();
        ITable bomTable = root.getTable(ItemConstants.TABLE_BOM);
        if (bomTable == null) {
            return;
        }
        for (ITwoWayIterator i = bomTable.getTableIterator(); i.hasNext();) {
            IRow row = (IRow)i.next();
            String partNumber = row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER).toString();
            if (kid.equals(partNumber)) {
                IItem part = findItem(partNumber, id);
                if ((null == part) || (!(part.getAgileClass().getName().equalsIgnoreCase(root.getAgileClass().getName()))))
                    continue;

                deletes.add(row);
            }
        }
        Iterator j = deletes.iterator();
        while (j.hasNext()) {
            IRow row = (IRow)j.next();
            bomTable.removeRow(row);
        }
    }

    /**
     * Always drops any existing session for the username first, so each call starts from a new
     * session, which is stored in sessions under that username. The session comes from
     * AgileSessionFactory for getURL() with the credentials' username and password.
     */
    private IAgileSession login(Authentication id)
        throws Exception
    {
        logout(id);

        AgileSessionFactory factory = AgileSessionFactory.getInstance(getURL());
        HashMap params = new HashMap();
        params.put(AgileSessionFactory.USERNAME, id.getUsername());
        params.put(AgileSessionFactory.PASSWORD, id.getPassword());
        IAgileSession session = factory.createSession(params);
        sessions.put(id.getUsername(), session);
        return session;
    }

    /**
     * Discards the whole class cache on every logout, whichever user logs out, so the next class
     * lookup reloads from the server. A username with no stored session is left alone.
     */
    private void logout(Authentication id)
        throws Exception
    {

        if (null != agileClasses)
            agileClasses.clear();

        agileClasses = null;

        IAgileSession session = (IAgileSession)sessions.get(id.getUsername());
        if (null == session) {
            return;
        }
        session.close();
        sessions.remove(id.getUsername());
    }

    /**
     * Returns the stored session for the username, logging in when none is stored or the stored
     * one is no longer open; this lets helpers work when called outside a login/logout pair.
     */
    private IAgileSession session(Authentication id)
        throws Exception
    {
        IAgileSession session = (IAgileSession)sessions.get(id.getUsername());
        if (null == session) {
            session = login(id);
        }
        if (!session.isOpen()) {
            logout(id);
            session = login(id);
        }
        return session;
    }

    private void purgeClosedSessions()
        throws Exception
    {
        for (Iterator i = sessions.keySet().iterator(); i.hasNext();) {
            String username = i.next().toString();
            IAgileSession session = (IAgileSession)sessions.get(username);
            if ((null != session) && (!session.isOpen())) {
                sessions.remove(username);
                session.close();
            }
        }
    }

    /**
     * Returns a copy of the cached class names, loading the cache first when it is null.
     */
    private Collection listClassNames()
        throws Exception
    {
        if (null == agileClasses)
            loadAgileClasses();

        Collection c = new Vector();
        c.addAll(agileClasses.keySet());
        return c;
    }

    /**
     * Name lookup is exact and case-sensitive; an unknown name gives null here, unlike
     * findAgileClassID, which throws.
     */
    private IAgileClass findAgileClass(String agileClassName)
        throws Exception
    {
        if (null == agileClasses)
            loadAgileClasses();

        return (IAgileClass)agileClasses.get(agileClassName);
    }

    /**
     * Example: "CAD Part" must match a loaded class name exactly; "cad part" raises NameNotFound.
     */
    private Integer findAgileClassID(String agileClassName)
        throws Exception
    {
        if (null == agileClasses)
            loadAgileClasses();

        IAgileClass c = (IAgileClass)agileClasses.get(agileClassName);
        if (null == c) {
            throw new NameNotFound(new StringBuffer().append("Class ").append(agileClassName).toString());
        }
        return (Integer)c.getId();
    }

    /**
     * Fills the class cache from getAgileClasses(2), keyed by class name, always through the
     * default credentials' session whatever user the caller works for. A later class with the same
     * name replaces an earlier one.
     */
    private void loadAgileClasses()
        throws Exception
    {
        IAgileSession session = session(getDefaultAuthentication());
        if (null == agileClasses)
            agileClasses = new HashMap();

        agileClasses.clear();

        IAgileClass[] classes = session.getAdminInstance().getAgileClasses(2);
        for (int idx = 0; idx < classes.length; idx++) {
            // saves class's name to your global class hash map.
            agileClasses.put(classes[idx].getName(), classes[idx]);
        }
    }

    private IAgileClass findAgileClass(Integer agileClassID)
        throws Exception
    {
        IAgileSession session = session(getDefaultAuthentication());
        IAdmin admin = session.getAdminInstance();
        // The getAgileClass returns a single IAgileClass object.
        return admin.getAgileClass(agileClassID);
    }

    /**
     * Collects keys into a TreeSet ordered by ObjectComparator, so keys that compare equal appear
     * once.
     */
    private Collection listAttributeNames(String agileClassName)
        throws Exception
    {
        Collection c = new TreeSet(new ObjectComparator());

        for (Iterator i = findAttributes(agileClassName).keySet().iterator(); i.hasNext();) {
            c.add(i.next().toString());
        }
        return c;
    }

    /**
     * Loads a class's definitions the first time they are asked for; unlike the class cache, this
     * cache survives logouts and is emptied only by refreshConfiguration or rebuilt per class by
     * loadAttributes.
     */
    private Map findAttributes(String agileClassName)
        throws Exception
    {
        if (null == classAttributes.get(agileClassName))
            loadAttributes(agileClassName);

        return (Map)classAttributes.get(agileClassName);
    }

    /**
     * Rebuilds the per-class map from the visible attributes on the class's page one, two and
     * three descriptors. Each attribute is stored under its lowercase name and under
     * XMLString.asXMLName of that name, so metadata keys in either form resolve to it.
     */
    private void loadAttributes(String agileClassName)
        throws Exception
    {
        Map definedAttributes = MapUtil.getMapFromMap(classAttributes, agileClassName);
        definedAttributes.clear();
        Collection c = null;

        Collection atts = findVisibleAttributes(findAgileClass(agileClassName));
        c = new Vector();
        for (Iterator i = atts.iterator(); i.hasNext();) {
            IAttribute att = (IAttribute)i.next();
            c.add(att.getName());
            String key = att.getName().toLowerCase();
            definedAttributes.put(key, att);
            definedAttributes.put(XMLString.asXMLName(key), att);
        }
    }

    /**
     * Absent page descriptors contribute nothing; attributes are collected page one first, then
     * two, then three.
     */
    private Collection findVisibleAttributes(IAgileClass c)
        throws Exception
    {
        ArrayList visibleAtts = new ArrayList();
        visibleAtts.addAll(findVisibleAttributes(c.getTableDescriptor(TableTypeConstants.TYPE_PAGE_ONE)));
        visibleAtts.addAll(findVisibleAttributes(c.getTableDescriptor(TableTypeConstants.TYPE_PAGE_TWO)));
        visibleAtts.addAll(findVisibleAttributes(c.getTableDescriptor(TableTypeConstants.TYPE_PAGE_THREE)));

        return visibleAtts;
    }

    private Collection findVisibleAttributes(ITableDesc table)
        throws Exception
    {
        Collection visibleAtts = new ArrayList();
        IAttribute[] atts = null;

        if (null == table) {
            return visibleAtts;
        }
        atts = table.getAttributes();
        for (int idx = 0; idx < atts.length; idx++) {
            if (isVisible(atts[idx]))
                visibleAtts.add(atts[idx]);
        }
        return visibleAtts;
    }

    /**
     * Visible only when the PROP_VISIBLE property exists and its value reads "Yes" ignoring case;
     * any missing piece counts as hidden.
     */
    private boolean isVisible(IAttribute att)
        throws APIException
    {
        IProperty visible = att.getProperty(PropertyConstants.PROP_VISIBLE);
        if (null == visible)
            return false;

        Object v = visible.getValue();
        if (null == v)
            return false;
        return v.toString().equalsIgnoreCase("Yes");
    }

    private boolean isRequired(IAttribute att)
        throws APIException
    {
        if (!isVisible(att))
            return false;

        IProperty required = att.getProperty(PropertyConstants.PROP_REQUIRED);
        if (null == required)
            return false;

        Object v = required.getValue();
        if (null == v)
            return false;

        return v.toString().equalsIgnoreCase("Yes");
    }

    /**
     * The class ID comes from the class cache, so an unknown class name raises NameNotFound before
     * anything is created.
     */
    private IAgileObject createAgileObject(String agileClass, String partnumber, Authentication id)
        throws Exception
    {
        IAgileSession session = session(id);
        return session.createObject(findAgileClassID(agileClass), partnumber);
    }

    private IAgileObject createAgileObject(String agileClass, Map attributes, Authentication id)
        throws Exception
    {
        IAgileSession session = session(id);
        return session.createObject(findAgileClassID(agileClass), attributes);
    }


    /**
     * Compares the server revision with the metadata rev ignoring case, so "b" and "B" count as
     * unchanged.
     */
    private boolean hasNotChanged(Metadata data, IItem item)
        throws Exception
    {
        if (item.getRevision().equalsIgnoreCase(data.get(ATT_REVISION)))
            return true;

        return false;
    }

    /**
     * Derives the next single-letter revision: "(?)" gives "A", "Introductory" gives "B", "C"
     * gives "D". Anything longer than one character, and "Z", give "", which addChange treats as
     * no revision. A single non-letter is still incremented, e.g. "1" gives "2"; any exception is
     * printed and gives "".
     */
    private String findNextRevision(IItem item)
    {
        try {
            String rev = item.getRevision();
            if ("(?)".equals(rev))
                return "A";

            if ("Introductory".equals(rev))
                return "B";

            if (rev.length() != 1)
                return "";

            if ("Z".equals(rev))
                return "";

            char r = rev.charAt(0);
            r++;

            return new StringBuffer().append("").append(r).toString();

        } catch (Exception e) {

            e.printStackTrace();

        }
        return "";
    }

    /**
     * Creates a change numbered name.branch.rev.ver from the metadata, e.g. "bracket", "main",
     * "B", "3" give "bracket.main.B.3", adds the item as affected when its revision differs, and
     * sets the item's revision to that change. No session is opened or closed here.
     */
    public void createECO(Metadata data, Authentication id)
        throws Exception
    {
        IItem root = findItem(data, id);
        if (root == null)
            throw new NameNotFound(data.getName());

        String ecoNumber = new StringBuffer().append(data.getName()).append(dot).append(data.get(ATT_BRANCH)).append(dot).append(data.get(ATT_REVISION)).append(dot).append(data.get(ATT_VERSION)).toString();
        IChange eco = createECO(ecoNumber, id);

        includeAffectedItem(data, eco, id);
        root.setRevision(eco);
    }

    /**
     * The new change is put on the first workflow it offers.
     */
    private IChange createECO(String ecoNumber, Authentication id)
        throws Exception
    {
        IChange change = (IChange)session(id).createObject(ChangeConstants.CLASS_ECO, ecoNumber);
        change.setWorkflow(change.getWorkflows()[0]);

        return change;
    }


    /**
     * Adds a row only when the item's revision differs from the metadata rev and the item is not
     * already on the change; the new revision is findNextRevision's guess.
     */
    private void includeAffectedItem(Metadata data, IChange eco, Authentication id)
        throws Exception
    {
        IItem item = findItem(data, id);
        if (hasNotChanged(data, item))
            return;

        ITable affectedItems = eco.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);

        if (!isNewAffectedItem(data, item, affectedItems))
            return;

        Map params = new HashMap();
        params.put(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER, item);
        params.put(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV, findNextRevision(item));

        affectedItems.createRow(params);
    }

    /**
     * Linear scan with exact string comparison on the affected-item number column.
     */
    private boolean listedAsAffectedItem(String itemNumber, ITable affectedItems)
        throws Exception
    {
        for (ITwoWayIterator i = affectedItems.getTableIterator(); i.hasNext();) {
            IRow row = (IRow)i.next();
            String number = row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER).toString();
            if (number.equals(itemNumber))
                return true;
        }
        return false;
    }

    private boolean isNewAffectedItem(Metadata data, IItem item, ITable affectedItems)
        throws Exception
    {
        if (hasNotChanged(data, item))
            return false;

        Iterator i = affectedItems.getReferentIterator();
        while (i.hasNext()) {
            IItem affectedItem = (IItem)i.next();
            if (affectedItem.getName().equals(item.getName()))
                return false;
        }
        return true;
    }

    /**
     * Metadata without an origin adopts the server item's origin; metadata that already has one
     * gets a synchronization record from that origin to the server item's.
     */
    private void synchronizeItem(Metadata data, IItem agileItem)
        throws Exception
    {
        Origin origin = data.getOrigin();
        AgileOrigin agileOrigin = materializeOrigin(agileItem);

        if (null == origin) {
            ((MetadataBase)data).setOrigin(agileOrigin);

        } else {

            SynchronizationSvc.record(origin, agileOrigin);
        }
    }

    /**
     * Purges every synchronization record for the origin's domain, server, datasource and unique
     * ID.
     */
    private void unsynchronizeItem(AgileOrigin origin)
        throws Exception
    {
        SynchronizationSvc.purgeByUID(origin.getDomainName(), origin.getServerName(),
                                      origin.getDatasourceName(), origin.getUniqueID());
    }

    /**
     * Moves links from the old origin to the renamed one: after purging the old origin's records,
     * each former target is recorded from the renamed item, and each linked source that was not
     * also a target is recorded toward it. Origins are compared by toString text, so one on both
     * lists is recorded once, as a target.
     */
    private void resynchronizeToNewItem(AgileOrigin origin, IItem item) throws Exception {

        AgileOrigin renamed = materializeOrigin(item);
        Collection targets = SynchronizationSvc.findAllSynchronizationRecords(origin);
        Collection linked = SynchronizationSvc.findLinkedOrigins(origin);
        unsynchronizeItem(origin);
        Collection targetNames = new Vector();
        for (Iterator i = targets.iterator(); i.hasNext();) {
            Origin target = (Origin)i.next();
            targetNames.add(target.toString());
            SynchronizationSvc.record(renamed, target);
        }
        for (Iterator i = linked.iterator(); i.hasNext();) {
            Origin source = (Origin)i.next();
            if (!targetNames.contains(source.toString()))
                SynchronizationSvc.record(source, renamed);
        }
    }

    private Map findRemovedItems(String agileClassName, Map itemParentMap, Map metadataParentMap)
        throws Exception
    {
        Map m = new HashMap();
        for (Iterator i = itemParentMap.keySet().iterator(); i.hasNext();) {
            String name = i.next().toString();

            // ignore the agile only item if it is a -doc.
            if ((name.length() > 4) && ("-doc".equals(name.substring(name.length() - 4))))
                continue;

            if (metadataParentMap.containsKey(name))
                continue;

            Pair p = (Pair)itemParentMap.get(name);
            IItem kid = (IItem)p.getObject0();

            // The class check compares names case-sensitively, so a child of a different class
            // stays in the BOM even when the metadata no longer lists it.
            if (agileClassName.equals(kid.getAgileClass().getName())) {
                m.put(name, p);
            }
        }
        return m;
    }

    /**
     * Returns the metadata entries whose part numbers are absent from the server map, keeping
     * their parent maps for the add pass.
     */
    private Map findAddedMetadata(Map itemParentMap, Map metadataParentMap)
    {
        Map m = new HashMap();
        for (Iterator i = metadataParentMap.keySet().iterator(); i.hasNext();) {
            String name = i.next().toString();
            if (itemParentMap.containsKey(name))
                continue;

            Pair p = (Pair)metadataParentMap.get(name);
            m.put(name, p);
        }
        return m;
    }

    private Map findModifiedMetadata(Map itemParentMap, Map metadataParentMap)
        throws Exception
    {
        Map m = new HashMap();
        for (Iterator i = metadataParentMap.keySet().iterator(); i.hasNext();) {
            String name = i.next().toString();
            if (!itemParentMap.containsKey(name))
                continue;

            Pair p = (Pair)itemParentMap.get(name);
            IItem itemKid = (IItem)p.getObject0();

            p = (Pair)metadataParentMap.get(name);
            Metadata dataKid = (Metadata)p.getObject0();

            if (hasNotChanged(dataKid, itemKid))
                continue;

            m.put(name, p);
        }
        return m;
    }

    /**
     * The root is entered with a parent map that maps its own number to null, so it is always
     * present in the result; every other part maps each parent's number to that parent. Example: A
     * with kids B and C, where B also holds C, gives A to {A=null}, B to {A}, C to {A, B}.
     */
    private Map mapParents(Metadata data)
    {
        Map m = new HashMap();
        Map parentMap = lookupParentMap(m, data.get(ATT_PART_NUMBER), data);
        parentMap.put(data.get(ATT_PART_NUMBER), null);

        mapParents(m, data);
        return m;
    }

    private void mapParents(Map m, Metadata parent)
    {
        if (!parent.hasSubComponents())
            return;

        for (Iterator i = parent.getSubComponents().iterator(); i.hasNext();) {
            Metadata kid = (Metadata)i.next();
            Map parentMap = lookupParentMap(m, kid.get(ATT_PART_NUMBER), kid);
            parentMap.put(parent.get(ATT_PART_NUMBER), parent);

            // map all decendents if the kid has subcomponents
            if (kid.hasSubComponents())
                mapParents(m, kid);
        }
    }

    /**
     * The server root gets an empty parent map; descendants are reached recursively through each
     * BOM's referents, so a shared subassembly is walked once for each place it is used.
     */
    private Map mapParents(IItem item)
        throws Exception
    {
        Map m = new HashMap();
        lookupParentMap(m, item.getName(), item);

        mapParents(m, item);
        return m;
    }

    private void mapParents(Map m, IItem parent)
        throws Exception
    {
        ITable bomTable = parent.getTable(ItemConstants.TABLE_BOM);
        for (Iterator i = bomTable.getReferentIterator(); i.hasNext();) {
            IItem kid = (IItem)i.next();
            Map parentMap = lookupParentMap(m, kid.getName(), kid);
            parentMap.put(parent.getName(), parent);

            mapParents(m, kid);
        }
    }

    /**
     * Gets the Pair for the name through MapUtil.getPairFromMap, stores the latest node in its
     * first slot, and creates the parent map in its second slot on first use.
     */
    private Map lookupParentMap(Map m, String kidName, Object kid)
    {
        Pair p = MapUtil.getPairFromMap(m, kidName);
        p.setObject0(kid);
        Map parentMap = (Map)p.getObject1();
        if (null == parentMap) {
            parentMap = new HashMap();
            p.setObject1(parentMap);
        }
        return parentMap;
    }

    private Map mapAllComponents(Metadata data)
    {
        Map m = new HashMap();
        m.put(data.get(ATT_PART_NUMBER), data);
        if (data.hasSubComponents())
            mapAllComponents(m, data.getSubComponents());

        return m;
    }

    private void mapAllComponents(Map m, Collection subComponents)
    {
        for (Iterator i = subComponents.iterator(); i.hasNext();) {
            Metadata data = (Metadata)i.next();
            m.put(data.get(ATT_PART_NUMBER), data);

            if (data.hasSubComponents())
                mapAllComponents(m, data.getSubComponents());
        }
    }

    private void printList(IAgileList list, int level)
        throws APIException
    {
        if (list != null) {

            Object[] children = list.getChildren();

            if (children != null) {

                for (int i = 0; i < children.length; i++) {
                    printList((IAgileList)children[i], level + 1);
                }
            }
        }
    }

    /**
     * Example: uri "srv", port 8888 and the default web path "Agile" give "srv:8888/Agile"; any
     * scheme has to be part of uri.
     */
    public String getURL()
    {
        return new StringBuffer().append(uri).append(":").append(port).append("/").append(getWebPath()).toString();
    }

    public String getWebPath()
    {
        return webPath;
    }

    public void setWebPath(String path)
    {
        webPath = path;
    }

    public String getURI()
    {
        return uri;
    }

    public void setURI(String value)
    {
        uri = value;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int value)
    {
        port = value;
    }

    /**
     * Builds new credentials from the configured default username and password on each call; if
     * construction throws, the trace is printed and null is returned.
     */
    private Authentication getDefaultAuthentication()
    {
        try {
            Authentication id = new Authentication(defaultUsername, defaultPassword);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getDefaultUsername()
    {
        return defaultUsername;
    }

    public void setDefaultUsername(String username)
    {
        defaultUsername = username;
    }

    public String getDefaultPassword()
    {
        return defaultPassword;
    }

    public void setDefaultPassword(String password)
    {
        defaultPassword = password;
    }

    /**
     * Returns null for a null or empty list; otherwise publishes each entry in order and joins the
     * returned texts, first result first.
     */
    public String publish(Collection metadataList, Authentication id)
        throws Exception
    {
        if ((null == metadataList) || (0 == metadataList.size()))
            return null;

        //The user name. Required.
        PrintUtil.println("##################");
        PrintUtil.println(id.getUsername());

        PrintUtil.println("##################");
        PrintUtil.println("##################");

        Iterator i = metadataList.iterator();
        String lastResult = null;
        String results = null;
        while (i.hasNext()) {
            Metadata m = (Metadata)i.next();
            lastResult = publish(m, id);
            PrintUtil.println("-----------");
            PrintUtil.println(lastResult);
            results = (null == results) ? lastResult : results + lastResult;
        }
        return results;
    }

    /**
     * Turns the metadata's XML text into the target format with the stylesheet named by the
     * xsltAGILE_DATA property, then chooses by the PUBLISH_TO_AGILE_ENABLED property: "true" sends
     * it through AgileConnectorPub, "exec" runs the PublishBill operation, and any other value
     * returns a fixed response document without contacting the server.
     */
    public String publish(Metadata m, Authentication id)
        throws Exception
    {

        // Call xslt Stylizer
        String xmlIn = m.toString();
        Stylizer styler = new Stylizer();
        styler.addProcessingInstruction(Properties.get(Names.xsltAGILE_DATA));
        ByteArrayInputStream inStream = new ByteArrayInputStream(xmlIn.getBytes("UTF-8"));
        // convert the metadata xml to agile xml
        String agileData = styler.styleXML(inStream).toString();
        PrintUtil.println("Publishing BOM into agile: ---------------");
        PrintUtil.println(agileData);
        PrintUtil.println("------------------------------------------");

        if ("true".equalsIgnoreCase(Properties.get(Names.PUBLISH_TO_AGILE_ENABLED))) {
            ByteArrayInputStream agileDataStream = new ByteArrayInputStream(agileData.getBytes("UTF-8"));
            // Instantiate an AgileConnectorPub
            AgileConnectorPub ac = new AgileConnectorPub();

            String errorMessage = null;
            // The buffer of the publish operation.
            StringBuffer result = null;

            // Connect to publisher using the id specified.
            boolean connected = ac.connect(id.getUsername(), id.getPassword());

            // On a failed connection, or a null publish result, the connector's error message is
            // returned in place of a response.
            if (connected) {

                // Publish the agile xml.
                result = ac.publish(agileDataStream);
                // if result == null, error has occured..
                if (result == null) {

                    errorMessage = ac.getErrorMessage();

                }

            } else {

                errorMessage = ac.getErrorMessage();
            }

            if (null == result)
                return errorMessage;
            return result.toString();

        } else if ("exec".equalsIgnoreCase(Properties.get(Names.PUBLISH_TO_AGILE_ENABLED))) {

            PublishBill publisher = new PublishBill();
            publisher.setBillXML(agileData);
            publisher.setAuthentication(id);
            publisher.execute();
            return publisher.getResponseXML();
        }
        return "<agile-data><metadata number=\"Publishing\" revision=\"XX\" message=\"Disabled\" message-type=\"error\"><metadata number=\"th125-04\" revision=\"XX\" message=\"th125-04 published.\" message-type=\"information\"/><metadata number=\"pwr-plate-191-04\" revision=\"XX\" message=\"pwr-plate-191-04 published.\" message-type=\"information\"/><metadata number=\"471-00013-04\" revision=\"XX\" message=\"471-00013-04 published.\" message-type=\"information\"/><metadata number=\"28-7305-04\" revision=\"XX\" message=\"28-7305-04 published.\" message-type=\"information\"/><metadata number=\"29-1564-04\" revision=\"XX\" message=\"29-1564-04 published.\" message-type=\"information\"/></metadata></agile-data>";
    }

    /**
     * Opens and closes a session with the default credentials and URL; a failed login propagates
     * to the caller.
     */
    public void activate()
        throws Exception
    {
        try {
            login(getDefaultAuthentication());

        } finally {

            logout(getDefaultAuthentication());
        }
    }

    /**
     * Empties both caches and reloads class names at once; attribute definitions reload lazily,
     * per class, on next use.
     */
    public void refreshConfiguration()
        throws Exception
    {
        classAttributes.clear();
        agileClasses = null;
        listClasses();
    }

    /**
     * The parent must exist (NameNotFound otherwise); the child is matched by exact item number in
     * the parent's BOM.
     */
    public boolean hasSubComponent(String parent, String subcomponent, Authentication id)
        throws Exception
    {
        try {
            login(id);
            IItem root = findItem(parent, id);
            if (null == root)
                throw new NameNotFound(parent);

            return isInBOM(root.getTable(ItemConstants.TABLE_BOM), subcomponent);

        } finally {

            logout(id);
        }
    }

    /**
     * Renames and then reads the item back under its new number, each step in its own session.
     */
    public Metadata renumber(String partnumber, String newNumber, Authentication id)
        throws Exception
    {
        rename(partnumber, newNumber, id);
        return find(newNumber, id);
    }

    /**
     * Unlike create, handles exactly the listed entries without walking subcomponents, all in one
     * session.
     */
    public void createItems(Collection metadataList, Authentication id)
        throws Exception
    {
        try {
            login(id);
            for (Iterator i = metadataList.iterator(); i.hasNext();) {
                createItem((Metadata)i.next(), id);
            }

        } finally {

            logout(id);
        }
    }

    /**
     * First makes sure the part is listed on the change, adds the file to the change's attachments
     * when it is a regular file, then attaches it to the item through attachFileToItem.
     */
    public void attachFile(File attachment, String partnumber, String ecoNumber, Authentication id)
        throws Exception
    {
        try {
            login(id);
            IChange eco = findAffectingChange(ecoNumber, partnumber, id);
            if (attachment.isFile())
                eco.getTable(ItemConstants.TABLE_ATTACHMENTS).createRow(attachment);

            attachFileToItem(attachment, partnumber, id);

        } finally {

            logout(id);
        }
    }

    /**
     * Lists the part on the change, attaches the URL with its description to the change, then to
     * the item.
     */
    public void attachURL(URL url, String description, String partnumber, String ecoNumber, Authentication id)
        throws Exception
    {
        try {
            login(id);
            IChange eco = findAffectingChange(ecoNumber, partnumber, id);
            attachURL(eco, url, description);
            attachURLToItem(url, description, partnumber, id);

        } finally {

            logout(id);
        }
    }

    public void attachURL(URL url, String description, String partnumber, Authentication id)
        throws Exception
    {
        try {
            login(id);
            attachURLToItem(url, description, partnumber, id);

        } finally {

            logout(id);
        }
    }

    /**
     * Removes rows named with the old URL's string form, then attaches the new URL, which also
     * clears rows already named with it.
     */
    public void replaceURL(URL oldURL, URL newURL, String description, String partnumber, Authentication id)
        throws Exception
    {
        try {
            login(id);
            removeAttachment(partnumber, oldURL.toString(), id);
            attachURLToItem(newURL, description, partnumber, id);

        } finally {

            logout(id);
        }
    }

    /**
     * Any attachment named with the URL's string form is removed before the new row is added, so
     * repeating the call leaves one row.
     */
    private void attachURLToItem(URL url, String description, String partnumber, Authentication id)
        throws Exception
    {
        removeAttachment(partnumber, url.toString(), id);
        attachURL(findItem(partnumber, id), url, description);
    }

    /**
     * Creates an attachment row from the URL, then sets its description.
     */
    private void attachURL(IDataObject target, URL url, String description)
        throws Exception
    {
        IRow row = target.getTable(ItemConstants.TABLE_ATTACHMENTS).createRow(url);
        Map params = new HashMap();
        params.put(ItemConstants.ATT_ATTACHMENTS_FILE_DESCRIPTION, description);
        row.setValues(params);
    }

    // the change, with the item listed as affected item
    private IChange findAffectingChange(String ecoNumber, String partnumber, Authentication id)
        throws Exception
    {
        // A missing change raises NameNotFound; the part is then added through addChange, which
        // leaves an already-listed part alone.
        IChange eco = findChange(ecoNumber, id);
        if (null == eco)
            throw new NameNotFound(ecoNumber);

        addChange(eco, new AffectedItem(partnumber), id);
        return eco;
    }

    /**
     * Replaces only the root's first BOM level with the metadata's direct subcomponents; deeper
     * levels are untouched.
     */
    public void replaceFirstLevelBOM(Metadata data, Authentication id)
        throws Exception
    {
        try {
            login(id);
            IItem root = findItem(data, id);
            if (null == root)
                throw new NameNotFound(data.getName());

            replaceBOM(root.getTable(ItemConstants.TABLE_BOM), data);

        } finally {

            logout(id);
        }
    }

    public void replaceFirstLevelBOM(Collection parents, Authentication id)
        throws Exception
    {
        for (Iterator i = parents.iterator(); i.hasNext();) {
            replaceFirstLevelBOM((Metadata)i.next(), id);
        }
    }

    /**
     * Puts the item under the change's revision, then rewrites the redline BOM rather than the
     * released BOM; the part is added to the change first when it is not listed.
     */
    public void redlineStructure(String ecoNumber, Metadata data, Authentication id)
        throws Exception
    {
        try {
            login(id);
            IItem root = findItem(data, id);
            if (null == root)
                throw new NameNotFound(data.getName());

            root.setRevision(findAffectingChange(ecoNumber, data.get(ATT_PART_NUMBER), id));
            replaceBOM(root.getTable(ItemConstants.TABLE_REDLINEBOM), data);

        } finally {

            logout(id);
        }
    }

    public void redlineStructure(String ecoNumber, Collection dataList, Authentication id)
        throws Exception
    {
        for (Iterator i = dataList.iterator(); i.hasNext();) {
            redlineStructure(ecoNumber, (Metadata)i.next(), id);
        }
    }

    // makes the first level sub-components of the data the rows of the BOM table
    private void replaceBOM(ITable bomTable, Metadata data)
        throws Exception
    {
        // All current rows are copied out before any is removed, so the table is not changed under
        // its own iterator. Example: rows X and Y with metadata kids Y (qty 2) and Z (qty 1) end
        // as rows Y "2" and Z "1"; with no kids the table is left empty.
        Collection rows = new Vector();
        for (ITwoWayIterator i = bomTable.getTableIterator(); i.hasNext();) {
            rows.add(i.next());
        }
        for (Iterator i = rows.iterator(); i.hasNext();) {
            bomTable.removeRow((IRow)i.next());
        }
        if (!data.hasSubComponents())
            return;

        for (Iterator i = data.getSubComponents().iterator(); i.hasNext();) {
            MetadataSubComponent kid = (MetadataSubComponent)i.next();
            Map p = new HashMap();
            p.put(ItemConstants.ATT_BOM_ITEM_NUMBER, kid.get(ATT_PART_NUMBER));
            p.put(ItemConstants.ATT_BOM_QTY, new StringBuffer().append("").append(kid.getQuantity()).toString());
            bomTable.createRow(p);
        }
    }

    /**
     * Maps each part number to the names of its pending changes; parts with none are left out, and
     * a missing part raises NameNotFound.
     */
    public Map detectPendingChanges(Collection changedItems, Authentication id)
        throws Exception
    {
        Map pending = new HashMap();
        try {
            login(id);
            for (Iterator i = changedItems.iterator(); i.hasNext();) {
                String number = ((AffectedItem)i.next()).getItemNumber();
                IItem item = findItem(number, id);
                if (null == item)
                    throw new NameNotFound(number);

                Collection changes = new Vector();
                for (Iterator j = item.getTable(ItemConstants.TABLE_PENDINGCHANGES).getReferentIterator(); j.hasNext();) {
                    changes.add(((IChange)j.next()).getName());
                }
                if (!changes.isEmpty())
                    pending.put(number, changes);
            }

        } finally {

            logout(id);
        }
        return pending;
    }

    /**
     * Lists the part on the change before writing its attributes, so the update is tied to that
     * change; see updateItem for which keys are written.
     */
    public void update(Metadata data, String ecoNumber, Authentication id)
        throws Exception
    {
        try {
            login(id);
            String partnumber = data.get(ATT_PART_NUMBER);
            IDataObject x = findItem(partnumber, id);
            if (null == x)
                throw new NameNotFound(partnumber);

            findAffectingChange(ecoNumber, partnumber, id);
            updateItem(x, data);

        } finally {

            logout(id);
        }
    }

    public void update(Collection dataList, String ecoNumber, Authentication id)
        throws Exception
    {
        for (Iterator i = dataList.iterator(); i.hasNext();) {
            update((Metadata)i.next(), ecoNumber, id);
        }
    }

    /**
     * Looks up the change class by name, numbers the change from the named auto-number source, and
     * sets the workflow whose name matches exactly (the last match wins). If a workflow was named
     * and the change still has none, NameNotFound is raised; the change analyst is set only when
     * given.
     */
    public ECO createECO(String ecoClass, String autoNumberSourceName, String workflow, String changeAnalyst, Authentication id)
        throws Exception
    {
        try {
            login(id);
            IAgileClass cls = session(id).getAdminInstance().getAgileClass(ecoClass);
            if (null == cls)
                throw new NameNotFound(ecoClass);

            IChange change = (IChange)session(id).createObject(cls, generateNextPartNumber(cls, autoNumberSourceName));
            IWorkflow[] workflows = change.getWorkflows();
            for (int i = 0; i < workflows.length; i++) {
                if (workflows[i].getName().equals(workflow))
                    change.setWorkflow(workflows[i]);
            }
            if ((null != workflow) && (null == change.getWorkflow()))
                throw new NameNotFound(workflow);

            if (null != changeAnalyst)
                change.setValue(ChangeConstants.ATT_COVER_PAGE_CHANGE_ANALYST, changeAnalyst);

            return unmarshall(change);

        } finally {

            logout(id);
        }
    }

    /**
     * Ensures each item is on the change, then writes the new revision into every matching row
     * even when the row existed before; unlike addChange, an empty revision from findNextRevision
     * is written as well.
     */
    public void orderRevUpdate(String ecoNumber, Collection changedItems, Authentication id)
        throws Exception
    {
        try {
            login(id);
            IChange eco = findChange(ecoNumber, id);
            if (null == eco)
                throw new NameNotFound(ecoNumber);

            ITable affectedItems = eco.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
            for (Iterator i = changedItems.iterator(); i.hasNext();) {
                AffectedItem changedItem = (AffectedItem)i.next();
                IItem item = findItem(changedItem.getItemNumber(), id);
                addChange(eco, affectedItems, item, changedItem);

                Map params = new HashMap();
                String nextRev = changedItem.getNewRev();
                if (null == nextRev)
                    nextRev = findNextRevision(item);

                params.put(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV, nextRev);
                for (ITwoWayIterator j = affectedItems.getTableIterator(); j.hasNext();) {
                    IRow row = (IRow)j.next();
                    if (changedItem.getItemNumber().equals(row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER).toString()))
                        row.setValues(params);
                }
            }

        } finally {

            logout(id);
        }
    }

    /**
     * Advances the change to its default next status, then re-reads it through findECO, which
     * opens its own session after this one has closed.
     */
    public ECO moveToNextStatus(String ecoNumber, Authentication id)
        throws Exception
    {
        try {
            login(id);
            IChange eco = findChange(ecoNumber, id);
            if (null == eco)
                throw new NameNotFound(ecoNumber);

            eco.changeStatus(eco.getDefaultNextStatus());

        } finally {

            logout(id);
        }
        return findECO(ecoNumber, id);
    }

    /**
     * Queries every object of the base class with empty criteria and deletes those whose class
     * name equals subClassType ignoring case, returning their names, under the default
     * credentials.
     */
    public Collection purgeType(String baseClassType, String subClassType)
        throws Exception
    {
        Collection purged = new Vector();
        Authentication id = getDefaultAuthentication();
        try {
            login(id);
            IAgileSession session = session(id);
            IQuery query = (IQuery)session.createObject(-5, session.getAdminInstance().getAgileClass(baseClassType));
            query.setCriteria("");
            for (Iterator i = query.execute().getReferentIterator(); i.hasNext();) {
                IItem item = (IItem)i.next();
                if (!item.getAgileClass().getName().equalsIgnoreCase(subClassType))
                    continue;

                purged.add(item.getName());
                deleteItem(item);
            }

        } finally {

            logout(id);
        }
        return purged;
    }

    /**
     * Identifies the item by this datasource's name, its server object ID, class name and number.
     */
    private AgileOrigin materializeOrigin(IItem item)
        throws Exception
    {
        return new AgileOrigin(getName(), item.getObjectId().toString(),
                               item.getAgileClass().getName(),
                               item.getName());
    }

    /**
     * Copies number, status, default next status, workflow and description, then one AffectedItem
     * per affected-items row with old and new revision and phase.
     */
    private ECO unmarshall(IChange changeOrder)
        throws Exception
    {
        String number = null;
        String description = null;
        String status = null;
        String defaultNextStatus = null;
        String workflow = null;

        number = changeOrder.getName();
        if (null != changeOrder.getStatus())
            status = changeOrder.getStatus().toString();

        if (null != changeOrder.getDefaultNextStatus())
            defaultNextStatus = changeOrder.getDefaultNextStatus().toString();

        if (null != changeOrder.getWorkflow())
            workflow = changeOrder.getWorkflow().getName();

        // The description is read through toString; an empty text is turned into null just below.
        description = changeOrder.getValue(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION).toString();

        if ("".equals(description))
            description = null;

        ECO eco = new ECO(number, description, status, workflow, defaultNextStatus);
        ITable affectedItems = changeOrder.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
        for (ITwoWayIterator i = affectedItems.getTableIterator(); i.hasNext();) {
            IRow row = (IRow)i.next();
            AffectedItem item = new AffectedItem();

            item.setItemNumber(row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER).toString());
            item.setDescription(row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_DESCRIPTION).toString());
            item.setOldRev(row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_OLD_REV).toString());
            item.setNewRev(row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV).toString());
            item.setOldLifeCyclePhase(row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_OLD_LIFECYCLE_PHASE).toString());
            item.setNewLifeCyclePhase(row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_LIFECYCLE_PHASE).toString());

            eco.add(item);
        }
        return eco;
    }

    /**
     * The object must be an IItem because materializeOrigin takes one. Every cached attribute of
     * the class is read, and non-null, non-blank values are set; since each attribute is cached
     * under both its lowercase and XML-name keys, one value can be set under two keys.
     */
    private Metadata unmarshall(IDataObject data)
        throws Exception
    {
        AgileOrigin origin = materializeOrigin((IItem)data);
        MetadataBase metadata = new MetadataBase();
        metadata.setOrigin(origin);
        metadata.setName(data.getName());
        metadata.set(ATT_AGILE_CLASS_TYPE, data.getAgileClass().getName());
        metadata.set(ATT_PART_NUMBER, data.getName());

        Map definedAttributes = findAttributes(metadata.get(ATT_AGILE_CLASS_TYPE));
        String att;
        for (Iterator i = definedAttributes.keySet().iterator(); i.hasNext();) {
            att = (String)i.next();
            IAttribute attribute = (IAttribute)definedAttributes.get(att);
            Object val = data.getValue(attribute);
            if (null == val)
                continue;

            String value = val.toString();
            if ("".equals(value.trim()))
                continue;

            metadata.set(att, value);
        }

        return metadata;
    }

    /**
     * Connection settings used by getURL; the web path defaults to "Agile" and the port to 8888.
     */
    private String webPath = "Agile";
    private String uri = null;
    private int port = 8888;
    /**
     * Open sessions keyed by username; two Authentication objects with the same username share one
     * entry, and a login for either closes the other's session.
     */
    private Map sessions = new HashMap();

    private String defaultPassword = null;
    private String defaultUsername = null;

    /**
     * Class objects by exact name, or null when not loaded; every logout resets it to null.
     */
    private Map agileClasses = null;
    /**
     * Per class name, a map from lowercase and XML-name attribute keys to IAttribute; kept across
     * sessions.
     */
    private Map classAttributes = new HashMap();

    private static String dot = ".";

    /**
     * Metadata attribute keys read and written here; ATT_PART_NUMBER is the key every item lookup
     * uses.
     */
    public static String ATT_AGILE_CLASS_TYPE = "agile-class";
    public static String ATT_PART_NUMBER = "number";
    public static String ATT_DESCRIPTION = "description";
    public static String ATT_BRANCH = "branch";
    public static String ATT_REVISION = "rev";
    public static String ATT_VERSION = "ver";
    public static String ATT_RELEASE_PHASE = "life cycle phase";

    /**
     * Class names used when creating objects; they must match server class names exactly because
     * the class cache is looked up case-sensitively.
     */
    public static String CLASS_TYPE_ALL = "all";
    public static String CLASS_TYPE_DOCUMENT = "Document";
    public static String CLASS_TYPE_CAD_DOCUMENT = "CAD Document";
    public static String CLASS_TYPE_PART = "Part";
    public static String CLASS_TYPE_ASSEMBLY = "Assembly";
    public static String CLASS_TYPE_CAD_PART = "CAD Part";
}
