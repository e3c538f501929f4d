/*
 * Connects to an item-management server through a session API and keeps CAD Document items and
 * their BOM rows in step with local metadata. Each public operation logs in with the given
 * Authentication, works through the shared session field, and closes that session in a finally
 * block. Attribute writes go through definedAttributes, a lower-case name map of the visible page
 * one to three attributes of the parts class, which loadAttributes fills before any metadata is
 * written. Bills are stored top down: store finds or creates the root, then storeBill clears its
 * CAD Document rows, adds a row per subcomponent and recurses into each child. Publishing turns
 * metadata into XML through an XSLT stylesheet and sends it by a route chosen by a property.
 */
package zws.datasource.agile;

import com.jalvono.api.APIException;
import com.jalvono.api.AgileSessionFactory;
import com.jalvono.api.IAdmin;
import com.jalvono.api.IAgileClass;
import com.jalvono.api.IAgileList;
import com.jalvono.api.IAgileSession;
import com.jalvono.api.IAttribute;
import com.jalvono.api.ICell;
import com.jalvono.api.IDataObject;
import com.jalvono.api.IItem;
import com.jalvono.api.IProperty;
import com.jalvono.api.IRow;
import com.jalvono.api.ITable;
import com.jalvono.api.ITableDesc;
import com.jalvono.api.ITwoWayIterator;
import com.jalvono.api.ItemConstants;
import com.jalvono.api.PropertyConstants;
import com.jalvono.api.TableTypeConstants;
import com.jalvono.zws.connector.AgileConnectorPub;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import zws.application.Properties;
import zws.bill.intralink.BillOfMaterials;
import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.data.MetadataSubComponent;
import zws.datasource.DatasourceBase;
import zws.datasource.agile.op.PublishBill;
import zws.exception.NameNotFound;
import zws.exception.UnsupportedOperation;
import zws.search.SearchAgent;
import zws.security.Authentication;
import zws.util.PrintUtil;
import zws.xml.xslt.Stylizer;

/**
 * The run methods exercise single operations with fixed part numbers and credentials, and only run
 * is called from main; store, publish, delete and the CAD document methods take the caller's own
 * Authentication.
 */
public class AgileSource01 extends DatasourceBase {
    public String getType(){
        return "agile";
    }
    public static void main(String[] args){
        AgileSource01 s = new AgileSource01();
        s.run();
    }
    /**
     * Logs in, looks up item 12345, walks its revision map keys, then changes the item's lifecycle
     * phase; the finally block closes the session even when the lookup fails.
     */
    public void run(){
        Authentication id = new Authentication();
        setURI("http://agile-server.example");
        setPort(8888);
        
        id.setUsername("pm");
        id.setPassword("<password>");
        try {
            login(id);
            
            IItem root = findItem("12345");
            
            Map revs = root.getRevisions();
            Iterator i = revs.keySet().iterator();
            while(i.hasNext()){
                i.next();
            }

            protosetLifecyclePhase(root);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            logout(id.getUsername());
        }
    }
    /**
     * Reads the lifecycle-phase cell, takes its list of allowed values, selects one entry by
     * numeric id and writes the whole list back, so setValue receives the list object rather than
     * a bare id.
     */
    private void protosetLifecyclePhase(IItem item) throws APIException {
	ICell cell = item.getCell(ItemConstants.ATT_TITLE_BLOCK_LIFECYCLE_PHASE);
	IAgileList values = cell.getAvailableValues();
	values.setSelection(new Object[]{new Integer(35426)});

	cell.setValue(values);
    }
    /**
     * Walks a list tree depth first, with level rising by one per step down; a null list or a null
     * child array ends that branch, and each child is cast to IAgileList.
     */
    private void protoprintList(IAgileList list, int level) throws APIException {
	if(null == list){
	    return;
	}
	Object[] children = list.getChildren();
	if(null == children){
	    return;
	}
	for(int i = 0; i < children.length; i ++){
	    protoprintList((IAgileList)children[i], level + 1);
	}
    }
    /**
     * replacePart opens its own session, so no login happens here, while the finally block still
     * calls logout.
     */
    public void run_replace(){
        Authentication id = new Authentication();
        setURI("http://agile-server.example");
        setPort(8888);
        
        id.setUsername("pm");
        id.setPassword("<password>");
        try {
            replacePart("1234512-002", "newRef", id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            logout(id.getUsername());
        }
    }
    /**
     * loadAttributes needs the open session, so it must come after login.
     */
    public void run_delete(){
        Authentication id = new Authentication();
        setURI("http://agile-server.example");
        setPort(8888);
        
        id.setUsername("pm");
        id.setPassword("<password>");
        try {
            login(id);
            loadAttributes();
            
            IItem root = findItem("1234510-101");
            // Unlike delete, this removes the item whatever its class.
            root.delete();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            logout(id.getUsername());
        }
    }
    /**
     * Removes every row of the item's BOM whatever the class of the referenced item, whereas
     * clearSubComponents keeps rows that do not point at CAD Documents.
     */
    public void run_deleteBOM(){
        Authentication id = new Authentication();
        setURI("http://agile-server.example");
        setPort(8888);
        
        id.setUsername("pm");
        id.setPassword("<password>");
        Collection deletes = new Vector();
        try {
            login(id);
            loadAttributes();
            
            IItem root = findItem("1234510-101");
            
            ITable bomTable = root.getTable(ItemConstants.TABLE_BOM);
            ITwoWayIterator i = bomTable.getTableIterator();
            while(i.hasNext()){
                IRow row = (IRow)i.next();
                String partNumber = row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER).toString();
                IItem part = findItem(partNumber); //excessive test
                deletes.add(row);
            }
            // Rows are collected first and removed in a second pass, so the table is not changed
            // while its iterator walks it.
            Iterator j = deletes.iterator();
            while(j.hasNext()){
                IRow row = (IRow)j.next();
                bomTable.removeRow(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            logout(id.getUsername());
        }
    }
    /**
     * Adds a row for kid 1 with quantity 1 to kid 0's BOM; the root and kid 2 are only looked up.
     * Kid 0 must exist, since its BOM table is read without a null check.
     */
    public void run_create_bom(){
        Authentication id = new Authentication();
        setURI("http://agile-server.example");
        setPort(8888);
        
        id.setUsername("pm");
        id.setPassword("<password>");
        try {
            login(id);
            loadAttributes();
            
            MetadataBase root = new MetadataBase();
            MetadataBase kid0 = new MetadataBase();
            MetadataBase kid1 = new MetadataBase();
            MetadataBase kid2 = new MetadataBase();
            root.set("number", "zwsbill-root");
            kid0.set("number", "zwsbill-kid-0");
            kid1.set("number", "zwsbill-kid-1");
            kid2.set("number", "zwsbill-kid-2");
            findItem(root.get("number"));
            IItem aKid0 = findItem(kid0.get("number"));
            findItem(kid1.get("number"));
            findItem(kid2.get("number"));
            
            ITable bomTable = aKid0.getTable(ItemConstants.TABLE_BOM);
            Map p = new HashMap();
            p.put(ItemConstants.ATT_BOM_ITEM_NUMBER, kid1.get("number"));
            p.put(ItemConstants.ATT_BOM_QTY, "1");
            // createRow takes a map from attribute constant to value, and the quantity is given as
            // the string "1".
            bomTable.createRow(p);
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            logout(id.getUsername());
        }
    }
    /**
     * Fetches the visible attributes of the parts class and iterates them, leaving only the last
     * one in a.
     */
    public void run_attributes(){
        Authentication id = new Authentication();
        setURI("http://agile-server.example");
        setPort(8888);
        
        id.setUsername("pm");
        id.setPassword("<password>");
        try {
            login(id);
            
            Collection c = getVisibleAttributes(getPartClass());
            Iterator i = c.iterator();
            IAttribute a = null;
            while(i.hasNext()){
                a = (IAttribute)i.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            logout(id.getUsername());
        }
    }
    public void store(BillOfMaterials bill, Authentication id) throws Exception {
        try {
            login(id);
            // definedAttributes is null before the first successful load and after a failed one,
            // so this reloads only then and otherwise reuses the cached map across calls.
            if(null == definedAttributes){
                loadAttributes();
            }
            
            Metadata r = bill.getMetadata();
            IItem root = findItem(r.get("number"));
            // A missing root is created as a CAD Document under its number, then receives the
            // root's attributes on the next line.
            if(null == root){
                root = (IItem)createCADDocument(r.get("number"));
            }
            updateCADDocument(root, r);
            // Even a null or empty subcomponent collection clears the root's CAD Document rows,
            // because storeBill clears before it checks.
            storeBill(root, r.getSubComponents());
        } catch (Exception e) {
            // The failure is printed and rethrown, so callers still see it.
            e.printStackTrace();
            throw e;
        } finally {
            logout(id.getUsername());
        }
    }
    /**
     * Rewrites one BOM level, then recurses. Example: root R with kids A (quantity 2) and B: R's
     * CAD Document rows are removed, A and B are found or created and updated, rows for A with 2
     * and for B with its own quantity are added, then storeBill runs on A with A's kids and on B
     * with B's. A leaf also loses its CAD Document rows.
     */
    private void storeBill(IItem root, Collection c) throws Exception {
        clearSubComponents(root);
        if(null == c || c.size() == 0){
            return;
        }
        addSubComponents(root, c);
        Iterator i = c.iterator();
        while(i.hasNext()){ //recursion
            MetadataSubComponent k = (MetadataSubComponent)i.next();
            // The lookup finds the child even when addSubComponents just created it; a number
            // listed twice is visited twice, and the second visit clears and rebuilds the rows the
            // first one added.
            IItem kid = findItem(k.get("number"));
            storeBill(kid, k.getSubComponents());
        }
    }
    /**
     * For each kid, finds or creates the CAD Document, copies its attributes, then appends one BOM
     * row with its number and quantity; the int quantity becomes text, so 3 is written as "3".
     * Rows are only appended, so duplicate kids give duplicate rows.
     */
    private void addSubComponents(IItem root, Collection kids) throws Exception {
        if(null == kids || kids.size() == 0){
            return;
        }
        ITable bomTable = root.getTable(ItemConstants.TABLE_BOM);
        Iterator i = kids.iterator();
        while(i.hasNext()){
            MetadataSubComponent kid = (MetadataSubComponent)i.next();
            IDataObject k = findItem(kid.get("number"));
            if(null == k){
                k = createCADDocument(kid.get("number"));
            }
            updateCADDocument(k, kid);
            Map p = new HashMap();
            p.put(ItemConstants.ATT_BOM_ITEM_NUMBER, kid.get("number"));
            p.put(ItemConstants.ATT_BOM_QTY, "" + kid.getQuantity());
            bomTable.createRow(p);
        }
    }
    /**
     * Removes BOM rows whose item's class name is CAD Document, ignoring case; rows for other
     * classes and rows whose number no longer resolves to an item are kept.
     */
    public void clearSubComponents(IItem root) throws Exception {
        Collection deletes = new Vector();
        ITable bomTable = root.getTable(ItemConstants.TABLE_BOM);
        ITwoWayIterator i = bomTable.getTableIterator();
        while(i.hasNext()){
            IRow row = (IRow)i.next();
            String partNumber = row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER).toString();
            
            IItem part = findItem(partNumber); //excessive test
            if(null == part){//test for "does not exist"
                continue;
            }
            if(part.getAgileClass().getName().equalsIgnoreCase("CAD Document")){
                deletes.add(row);
            }
        }
        // Removal waits until the scan ends, so the rows being walked are not changed under the
        // iterator.
        Iterator j = deletes.iterator();
        while(j.hasNext()){
            IRow row = (IRow)j.next();
            bomTable.removeRow(row);
        }
    }
    /**
     * Single-kid form of the addSubComponents loop body: find or create, copy attributes, append
     * one row.
     */
    private void addSubComponent(IItem root, MetadataSubComponent kid) throws Exception {
        ITable bomTable = root.getTable(ItemConstants.TABLE_BOM);
        IDataObject k = findItem(kid.get("number"));
        if(null == k){
            k = createCADDocument(kid.get("number"));
        }
        updateCADDocument(k, kid);
        Map p = new HashMap();
        p.put(ItemConstants.ATT_BOM_ITEM_NUMBER, kid.get("number"));
        p.put(ItemConstants.ATT_BOM_QTY, "" + kid.getQuantity());
        bomTable.createRow(p);
    }
    /**
     * Like the metadata form, but a newly created CAD Document gets only its number and no
     * attributes, and an existing item is left as it is.
     */
    private void addSubComponent(IItem root, String kid, int quantity) throws Exception {
        ITable bomTable = root.getTable(ItemConstants.TABLE_BOM);
        IItem k = findItem(kid);
        if(null == k){
            k = (IItem)createCADDocument(kid);
        }
        Map p = new HashMap();
        p.put(ItemConstants.ATT_BOM_ITEM_NUMBER, kid);
        p.put(ItemConstants.ATT_BOM_QTY, "" + quantity);
        bomTable.createRow(p);
    }
    /**
     * Each entry goes through createCADDocument(Metadata), which stores, so items that already
     * exist are updated rather than rejected; the first failing entry ends the loop.
     */
    public void createCADDocuments(Collection documents, Authentication id) throws Exception {
        try {
            login(id);
            if(null == definedAttributes){
                loadAttributes();
            }
            
            Iterator i = documents.iterator();
            while(i.hasNext()){
                Metadata data = (Metadata)i.next();
                createCADDocument(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            logout(id.getUsername());
        }
    }
    /**
     * Same login, attribute loading and error handling as createCADDocuments, with
     * storeCADDocument called per entry.
     */
    public void storeCADDocuments(Collection documents, Authentication id) throws Exception {
        try {
            login(id);
            if(null == definedAttributes){
                loadAttributes();
            }
            
            Iterator i = documents.iterator();
            while(i.hasNext()){
                Metadata data = (Metadata)i.next();
                storeCADDocument(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            logout(id.getUsername());
        }
    }
    /**
     * Looks up by number through the open session; callers treat a null result as no such item.
     */
    private IItem findItem(String number) throws Exception {
        //object type 2: item
        return (IItem)session.getObject(2, number);
    }
    /**
     * Upsert by number: find, create as a CAD Document if missing, then copy attributes. It needs
     * an open session and a loaded definedAttributes map.
     */
    public void storeCADDocument(Metadata data) throws Exception {
        IDataObject x = findItem(data.get("number"));
        if(null == x){
            x = createCADDocument(data.get("number"));
        }
        updateCADDocument(x, data);
    }
    public void createCADDocument(Metadata data) throws Exception {
        storeCADDocument(data);
    }
    /**
     * Update-only counterpart: a missing number throws NameNotFound instead of creating the item.
     */
    public void updateCADDocument(Metadata data) throws Exception {
        IDataObject x = findItem(data.get("number"));
        if(null == x){
            throw new NameNotFound(data.get("number"));
        }
        updateCADDocument(x, data);
    }
    /**
     * Copies each metadata attribute whose lower-cased name matches a visible parts-class
     * attribute; for example key "Description" looks up "description". Unmatched keys are skipped.
     * definedAttributes must be loaded first, because get on a null map throws
     * NullPointerException.
     */
    private void updateCADDocument(IDataObject o, Metadata data) throws Exception {
        Iterator i = data.getAttributes().keySet().iterator();
        while(i.hasNext()){
            String key = (i.next()).toString();
            IAttribute att = (IAttribute)definedAttributes.get(key.toLowerCase());
            if(null == att){
                continue;
            }
            // setValue is addressed by the attribute's numeric id, cast from the Object that getId
            // returns.
            Integer attID = (Integer)att.getId();
            o.setValue(attID, data.get(key));
        }
    }
    /**
     * The class id is looked up afresh for each creation; callers pass the item number as name and
     * later find the item by that number.
     */
    public IDataObject createCADDocument(String name) throws Exception {
        return (IDataObject)session.createObject(getCADDocumentClassID(), name);
    }
    /**
     * Passes the attribute map straight to createObject under the same looked-up class id.
     */
    public IDataObject createCADDocument(Map attributes) throws Exception {
        return (IDataObject)session.createObject(getCADDocumentClassID(), attributes);
    }
    /**
     * Uses the fixed part class constant rather than the looked-up CAD Document class.
     */
    public IDataObject createPart(String name) throws Exception {
        return (IDataObject)session.createObject(ItemConstants.CLASS_PART, name);
    }
    /**
     * Writes one attribute by id; the two overloads differ only in the value type.
     */
    private void updatePart(IDataObject part, Integer id, String value) throws Exception {
        part.setValue(id, value);
    }
    private void updatePart(IDataObject part, Integer id, Integer value) throws Exception {
        part.setValue(id, value);
    }
    /**
     * Logs in, resolves both numbers and throws NameNotFound when the replacement number has no
     * item; errors are printed and rethrown, and the session is closed in finally.
     */
    public void replacePart(String partNumber, String newPartNumber, Authentication id) throws Exception {
        try {
            login(id);
            
            IDataObject part = findItem(partNumber);
            IDataObject newPart = findItem(newPartNumber);
            if(null == newPart){
                throw new NameNotFound(newPartNumber);
            }
            replacePart(part, newPart);
            
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            logout(id.getUsername());
        }
    }
    /**
     * For each parent listed in the old part's where-used table, rewrites that parent's BOM so
     * that rows for the old part point at the new one.
     */
    private void replacePart(IDataObject part, IDataObject newPart) throws Exception {
        ITable whereUsedTable = part.getTable(ItemConstants.TABLE_WHEREUSED);
        ITwoWayIterator i = whereUsedTable.getTableIterator();
        while(i.hasNext()){
            IRow row = (IRow)i.next();
            String partNumber = row.getValue(ItemConstants.ATT_WHERE_USED_ITEM_NUMBER).toString();
            
            IItem root = findItem(partNumber); //excessive test
            replaceReference(root, part, newPart);
        }
    }
    /**
     * Matches rows whose BOM item number equals ref's name exactly, with case counted. Each match
     * is removed and recreated with newRef's name and the old quantity; for example, row
     * 1234512-002 with quantity 3 becomes newRef with quantity 3. Only number and quantity carry
     * over.
     */
    private void replaceReference(IDataObject root, IDataObject ref, IDataObject newRef) throws Exception {
        Collection replacements = new Vector();
        ITable bomTable = root.getTable(ItemConstants.TABLE_BOM);
        ITwoWayIterator i = bomTable.getTableIterator();
        while(i.hasNext()){
            IRow row = (IRow)i.next();
            String partNumber = row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER).toString();
            if(partNumber.equals(ref.getName())){
                replacements.add(row);
            }
        }
        Iterator j = replacements.iterator();
        // One map serves every new row; both keys are overwritten on each pass, so no value leaks
        // from one row to the next.
        Map p = new HashMap();
        while(j.hasNext()){
            IRow row = (IRow)j.next();
            // The quantity is read before removeRow, so it is still on hand for the replacement
            // row.
            String quantity = row.getValue(ItemConstants.ATT_BOM_QTY).toString();
            bomTable.removeRow(row);
            p.put(ItemConstants.ATT_BOM_ITEM_NUMBER, newRef.getName());
            p.put(ItemConstants.ATT_BOM_QTY, quantity);
            bomTable.createRow(p);
        }
    }
    /**
     * Deletes only items whose class is CAD Document, ignoring case; a missing item or one of
     * another class returns without change. Errors are printed and not rethrown.
     */
    public void delete(String partNumber, Authentication id) throws Exception {
        try {
            login(id);
            IItem root = findItem(partNumber);
            if(null == root){
                return;
            }
            if(! root.getAgileClass().getName().equalsIgnoreCase("CAD Document")){
                return;
            }
            //delete part (destructive delete)
            root.delete();
            root.delete();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            logout(id.getUsername());
        }
    }
    /**
     * Returns the attribute names from loadAttributes, or null when login or loading fails, since
     * the exception is printed and swallowed.
     */
    public Collection getAttributes(Authentication id){
        Collection c = null;
        try {
            login(id);
            c = loadAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            logout(id.getUsername());
        }
        return c;
    }
    /**
     * Rebuilds the name map and returns the names in page order. If two attributes share a name
     * ignoring case, the map keeps the later one while the returned list shows both. On failure
     * the map is left null, so the next null check reloads it.
     */
    public Collection loadAttributes() throws Exception {
        if(null != definedAttributes){
            // The old map is emptied before being replaced, so any holder of the old reference
            // sees it empty.
            definedAttributes.clear();
        }
        definedAttributes = new HashMap();
        
        Collection c = null;
        try {
            Collection atts = getVisibleAttributes(getPartClass());
            c = new Vector();
            Iterator i = atts.iterator();
            IAttribute att = null;
            while(i.hasNext()){
                att = (IAttribute)i.next();
                c.add(att.getName());
                String key = att.getName();
                definedAttributes.put(key.toLowerCase(), att);
            }
        } catch (Exception e) {
            e.printStackTrace();
            definedAttributes = null;
            throw e;
        }
        return c;
    }
    /**
     * Fetches the item base class through the current session's admin instance.
     */
    private IAgileClass getItemClass() throws Exception {
        IAdmin admin = session.getAdminInstance();
        return admin.getAgileClass(ItemConstants.CLASS_ITEM_BASE_CLASS);
    }
    /**
     * Parts class, the source of the attribute map that loadAttributes builds.
     */
    private IAgileClass getPartClass() throws Exception {
        IAdmin admin = session.getAdminInstance();
        return admin.getAgileClass(ItemConstants.CLASS_PARTS_CLASS);
    }
    /**
     * Collects the visible attributes of pages one, two and three in that order; a page the class
     * lacks adds nothing because the descriptor overload checks for null.
     */
    private Collection getVisibleAttributes(IAgileClass c) throws Exception {
        ArrayList visibleAtts = new ArrayList();
        
        visibleAtts.addAll(getVisibleAttributes(c.getTableDescriptor(TableTypeConstants.TYPE_PAGE_ONE)));
        visibleAtts.addAll(getVisibleAttributes(c.getTableDescriptor(TableTypeConstants.TYPE_PAGE_TWO)));
        visibleAtts.addAll(getVisibleAttributes(c.getTableDescriptor(TableTypeConstants.TYPE_PAGE_THREE)));
        
        return visibleAtts;
    }
    /**
     * A null descriptor gives an empty list; otherwise this keeps, in descriptor order, each
     * attribute that isVisible accepts.
     */
    private Collection getVisibleAttributes(ITableDesc table) throws Exception {
        Collection visibleAtts = new ArrayList();
        IAttribute[] atts = null;
        
        if(null == table){
            return visibleAtts;
        }
        
        atts = table.getAttributes();
        for (int idx = 0; idx < atts.length; ++idx){
            if(isVisible(atts[idx])){
                visibleAtts.add(atts[idx]);
            }
        }
        return visibleAtts;
    }
    /**
     * True only when the visible property exists and its value's text is "Yes", ignoring case; a
     * missing property or a null value counts as hidden.
     */
    private boolean isVisible(IAttribute att) throws APIException {
        IProperty visible = att.getProperty(PropertyConstants.PROP_VISIBLE);
        if(null == visible){
            return false;
        }
        Object v = visible.getValue();
        if(null == v){
            return false;
        }
        //Value is string, even for boolean..	
        return v.toString().equalsIgnoreCase("Yes");
    }
    /**
     * A hidden attribute is never reported as required, whatever its required property says;
     * otherwise the same "Yes" test runs on the required property.
     */
    private boolean isRequired(IAttribute att) throws APIException {
        if(!isVisible(att)){
            return false;
        }
        IProperty required = att.getProperty(PropertyConstants.PROP_REQUIRED);
        if(null == required){
            return false;
        }
        Object v = required.getValue();
        if(null == v){
            return false;
        }
        //Value is string, even for boolean..
        return v.toString().equalsIgnoreCase("Yes");
    }
    /**
     * Opens a session at getURL with the given username and password and stores it in session,
     * replacing any earlier one.
     */
    private void login(Authentication id) throws Exception {
	
        AgileSessionFactory factory = AgileSessionFactory.getInstance(getURL());
        HashMap params = new HashMap();
        params.put(AgileSessionFactory.USERNAME, id.getUsername());
        params.put(AgileSessionFactory.PASSWORD, id.getPassword());
        
        session = factory.createSession(params);
    }
    /**
     * Closes the current session if there is one; which session closes depends only on the field,
     * not on the user argument.
     */
    private void logout(String user) {
        if(null != session){
            session.close();
        }
    }
    /**
     * Always throws UnsupportedOperation, with a message that joins the server name and the
     * datasource name with "|".
     */
    public boolean contains(String name, Authentication id) throws Exception {
        throw new UnsupportedOperation(getServerName() + "|" + getName() + ".contains(origin, id)");
    }
    
    /**
     * Publishes each metadata in order and joins the replies with no separator, so replies "<a/>"
     * and "<b/>" give "<a/><b/>". A null or empty collection returns null before anything is
     * printed.
     */
    public String publish(Collection metadataList, Authentication id) throws Exception {
        if(null == metadataList || 0 == metadataList.size()){
            return null;
        }
        
        PrintUtil.println("##################");
        PrintUtil.println(id.getUsername());
        PrintUtil.println("##################");
        Iterator i = metadataList.iterator();
        String s = null;
        while(i.hasNext()){
            Metadata m = (Metadata)i.next();
            String r = publish(m, id);
            PrintUtil.println("-----------");
            PrintUtil.println(r);
            s = (null == s) ? r : s + r;
        }
        return s;
    }
    /**
     * Turns the metadata's string form into agile data XML with the stylesheet named by the
     * xsltAGILE_DATA property, then picks a route from PUBLISH_TO_AGILE_ENABLED: "true" uses the
     * connector, "exec" runs a PublishBill operation, and any other value returns a fixed reply.
     */
    public String publish(Metadata m, Authentication id) throws Exception {
	String xmlIn = m.toString();
        
	Stylizer styler = new Stylizer();
	String xsltUrl = Properties.get(zws.application.server.datasource.Names.xsltAGILE_DATA);
	styler.addProcessingInstruction(xsltUrl);
	// The XML is handed to the stylizer and the connector as UTF-8 byte streams.
	ByteArrayInputStream inStream = new ByteArrayInputStream(xmlIn.getBytes("UTF-8"));
	String agileData = styler.styleXML(inStream).toString();
        
        PrintUtil.println("Publishing BOM into agile: ---------------");
        PrintUtil.println(agileData);
        PrintUtil.println("------------------------------------------");
        
        if("true".equalsIgnoreCase(Properties.get(zws.application.server.datasource.Names.PUBLISH_TO_AGILE_ENABLED))){
	    ByteArrayInputStream agileDataStream = new ByteArrayInputStream(agileData.getBytes("UTF-8"));
	    AgileConnectorPub ac = new AgileConnectorPub();
	    String errorMessage = null;
	    StringBuffer result = null;
	    // The connector logs in with the caller's credentials on its own, apart from the session
	    // field.
	    boolean connected = ac.connect(id.getUsername(), id.getPassword());
	    if (connected){
		result = ac.publish(agileDataStream);
		if(result == null){
		    errorMessage = ac.getErrorMessage();
		}
	    }
	    else{
		errorMessage = ac.getErrorMessage();
	    }
	    // A null result covers both a failed connect and a failed publish; either way the
	    // connector's error message is returned instead of an exception.
	    if(null == result){
		return errorMessage;
	    }
            return result.toString();
        } else if("exec".equalsIgnoreCase(Properties.get(zws.application.server.datasource.Names.PUBLISH_TO_AGILE_ENABLED))){
            PublishBill publisher = new PublishBill();
            publisher.setBillXML(agileData);
            publisher.setAuthentication(id);
            publisher.execute();
            return publisher.getResponseXML();
        }
        // A fixed agile-data document is returned here; it is not built from m.
        return "<agile-data><metadata number=\"Publishing\" revision=\"XX\" message=\"Disabled\" message-type=\"error\"><metadata number=\"th125-04\" revision=\"XX\" message=\"th125-04 published.\" message-type=\"information\"/><metadata number=\"pwr-plate-191-04\" revision=\"XX\" message=\"pwr-plate-191-04 published.\" message-type=\"information\"/><metadata number=\"471-00013-04\" revision=\"XX\" message=\"471-00013-04 published.\" message-type=\"information\"/><metadata number=\"28-7305-04\" revision=\"XX\" message=\"28-7305-04 published.\" message-type=\"information\"/><metadata number=\"29-1564-04\" revision=\"XX\" message=\"29-1564-04 published.\" message-type=\"information\"/></metadata></agile-data>";
    }
    
    
    /**
     * Scans the item classes (type 2) for one named CAD Document, ignoring case, and returns its
     * id. With several matches the last one wins; with none the result is null. The static value
     * is reset at the start of each call, so the scan runs every time.
     */
    private Integer getCADDocumentClassID() throws Exception {
        //VOLATILE: permission and session dependant
        //force find every time
	
        CADDocument_CLASS_ID = null;
        if(null == CADDocument_CLASS_ID){
            //class type 2: item classes
            IAgileClass[] classes = session.getAdminInstance().getAgileClasses(2);
            for(int idx = 0; idx < classes.length; idx ++){
                if(classes[idx].getName().equalsIgnoreCase("CAD Document")){
                    CADDocument_CLASS_ID = (Integer)classes[idx].getId();
                }
            }
        }
        return CADDocument_CLASS_ID;
    }
    /**
     * Static, so every instance shares it; between calls it holds only the last id found.
     */
    private static Integer CADDocument_CLASS_ID = null;
    
    private void publish(String username, String password, String billSXMLpath){
        
    }
    /**
     * These materialize methods return null, so this source offers no search agent.
     */
    public SearchAgent materializeSearchAgent() {
        return null;
    }
    public SearchAgent materializeLatestSearchAgent() {
        return null;
    }
    public SearchAgent materializeLatestRevSearchAgent() {
        return null;
    }
    
    /**
     * Returns the given metadata unchanged; includeHistory and id are not used.
     */
    public Metadata findMetadataForPackage(Metadata data, boolean includeHistory, Authentication id) throws Exception {
        return data;
        
    }
    /**
     * Joins uri, port and the fixed /Agile path, so a uri X with port 8888 gives X:8888/Agile. No
     * scheme is added, so uri must carry its own.
     */
    public String getURL(){
        return uri + ":" + port + "/Agile";
    }
    public String getURI() {
        return uri;
    }
    public void setURI(String s) {
        uri = s;
    }
    public int getPort() {
        return port;
    }
    public void setPort(int i) {
        port = i;
    }
    public String getDefaultUsername() {
        return defaultUsername;
    }
    public void setDefaultUsername(String s) {
        defaultUsername = s;
    }
    
    public String getDefaultPassword() {
        return defaultPassword;
    }
    public void setDefaultPassword(String s) {
        defaultPassword = s;
    }
    
    /**
     * Set by login and closed by logout; each public operation opens and closes its own session,
     * so overlapping calls on one instance would replace this field under each other.
     */
    private IAgileSession session = null;
    private String uri = null;
    /**
     * Port used when setPort is never called.
     */
    private int port = 8888;
    /**
     * The default credentials are only stored and returned; no method in this class uses them to
     * log in.
     */
    private String defaultPassword = null;
    private String defaultUsername = null;
    /**
     * Maps a lower-cased attribute name to its IAttribute; filled by loadAttributes, null until
     * the first successful load and after a failed one.
     */
    private Map definedAttributes = null;
}
