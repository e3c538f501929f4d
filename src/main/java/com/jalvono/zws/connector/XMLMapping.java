/*
 * Reads an XML mapping file with JDOM and turns it into lookup structures for a connector.
 * loadAttrMapping parses the root's part-data and file-data children into XMLAttribute arrays. It
 * also gathers each entry flagged as constant, from both sections, into one shared vector.
 * loadConstantMapping rereads the same file and maps each root child's element name to its
 * agile-constant number. Each load builds the document again from mappingFile, and the getters
 * return null until a load has filled their field. Parse or lookup errors are printed and
 * swallowed, so fields keep whatever was set before the failure.
 */
package com.jalvono.zws.connector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XMLMapping {
    
    /**
     * Path handed to SAXBuilder.build on every load; set only by the constructor.
     */
    String mappingFile="";
    String parseMode="";
    AgileConnector connector;
    SAXBuilder builder;
    Document xmlDoc;
    HashMap attributeMapping;
    /**
     * Element name to agile-constant Integer, or to null when that text is empty; filled only by
     * loadConstantMapping.
     */
    HashMap constantMapping;
    XMLAttribute[] xmlPartAtts = null;
    XMLAttribute[] xmlFileAtts = null;
    /**
     * Attributes from both sections whose agile-constant text is exactly YES, part entries before
     * file entries, in document order.
     */
    Vector xmlConstants = null;

    public XMLMapping(String mapFile){
        mappingFile = mapFile;
        builder = new SAXBuilder();
        // do not resolve external entities of the mapping file
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    
    /**
     * A missing child element makes getChild return null, and the resulting exception ends the
     * load, as does a non-numeric agile-constantid. The exception is only printed, and the arrays
     * keep the entries written before it.
     */
    public void loadAttrMapping(){
        try{
            XMLAttribute xmlAtt = null;
            xmlDoc = builder.build(mappingFile);
            Element dataSet = xmlDoc.getRootElement();
            Element attSet = dataSet.getChild("part-data");
            List attList = attSet.getChildren();
            Iterator attIter = attList.iterator();
            // An empty part-data section leaves xmlPartAtts and xmlConstants as they were: null on
            // the first load, or the results of an earlier one.
            if(attList.isEmpty()){

            }
            else{
                // A non-empty part section starts the constant list afresh; the file section only
                // adds to it.
                xmlConstants = new Vector();
                int attCount = attList.size();
                xmlPartAtts = new XMLAttribute[attCount];
                attributeMapping = new HashMap();
                int attIndex=0;
                while(attIter.hasNext()){
                    xmlAtt = new XMLAttribute();
                    Element att = (Element)attIter.next();
                    String attName = att.getAttributeValue("name");
                    xmlAtt.setAttrName(attName);
                    Element attProIName = att.getChild("proi-name");
                    xmlAtt.setAttrProiName(attProIName.getTextTrim());
                    Element attAgileName = att.getChild("agile-name");
                    xmlAtt.setAttrAgileName(attAgileName.getTextTrim());
                    Element attAgileID = att.getChild("agile-constantid");
                    String strAttAgileID = attAgileID.getTextTrim();
                    // Empty text leaves the agile constant unset; "1045" becomes Integer 1045,
                    // while "abc" throws and aborts the whole load.
                    if(strAttAgileID!=null && strAttAgileID.length()>0){
                        Integer intAttAgileID = Integer.valueOf(strAttAgileID);
                        xmlAtt.setAttrAgileConstant(intAttAgileID);
                    }
                    xmlAtt.setAttrProiName(attProIName.getTextTrim());
                    Element attAgileEditable = att.getChild("agile-editable");
                    String attEditable = attAgileEditable.getTextTrim();
                    // The comparison is exact and case-sensitive, so "yes" or "Yes" count as not
                    // editable.
                    if(attEditable.equals("YES")){
                        xmlAtt.setAttrEditable(true);
                    }
                    else{
                        xmlAtt.setAttrEditable(false);
                    }
                    Element attAgileConstant = att.getChild("agile-constant");
                    String strAttAgileConstant = attAgileConstant.getTextTrim();
                    // A constant-flagged attribute is held both here and in its section's array,
                    // as the same object.
                    if(strAttAgileConstant.equals("YES")){
                        xmlConstants.add(xmlAtt);
                    }
                    xmlPartAtts[attIndex] = xmlAtt;
                    attIndex++;
                }
            }
            // Runs even when part-data was empty, storing the existing value back.
            setXMLPartAttributes(xmlPartAtts);
            Element fileAttSet = dataSet.getChild("file-data");
            List fileAttList = fileAttSet.getChildren();
            Iterator fileAttIter = fileAttList.iterator();
            if(fileAttList.isEmpty()){

            }
            else{
                // Needed when part-data was empty, since otherwise only the part branch creates
                // the list.
                if(xmlConstants==null){
                    xmlConstants = new Vector();
                }
                int attCount = fileAttList.size();
                xmlFileAtts = new XMLAttribute[attCount];
                attributeMapping = new HashMap();
                int attFileIndex=0;
                while(fileAttIter.hasNext()){
                    xmlAtt = new XMLAttribute();
                    Element att = (Element)fileAttIter.next();
                    String attName = att.getAttributeValue("name");
                    xmlAtt.setAttrName(attName);
                    Element attProIName = att.getChild("proi-name");
                    xmlAtt.setAttrProiName(attProIName.getTextTrim());
                    Element attAgileName = att.getChild("agile-name");
                    xmlAtt.setAttrAgileName(attAgileName.getTextTrim());
                    Element attAgileID = att.getChild("agile-constantid");
                    String strAttAgileID = attAgileID.getTextTrim();
                    if(strAttAgileID!=null && strAttAgileID.length()>0){
                        Integer intAttAgileID = Integer.valueOf(strAttAgileID);
                        xmlAtt.setAttrAgileConstant(intAttAgileID);
                    }
                    xmlAtt.setAttrProiName(attProIName.getTextTrim());
                    Element attAgileEditable = att.getChild("agile-editable");
                    String attEditable = attAgileEditable.getTextTrim();
                    if(attEditable.equals("YES")){
                        xmlAtt.setAttrEditable(true);
                    }
                    else{
                        xmlAtt.setAttrEditable(false);
                    }
                    Element attAgileConstant = att.getChild("agile-constant");
                    String strAttAgileConstant = attAgileConstant.getTextTrim();
                    if(strAttAgileConstant.equals("YES")){
                        xmlConstants.add(xmlAtt);
                    }
                    xmlFileAtts[attFileIndex] = xmlAtt;
                    attFileIndex++;
                }
                // Reached only for a non-empty file section; otherwise xmlFileAtts keeps its
                // earlier value.
                setXMLFileAttributes(xmlFileAtts);
            }
              
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    public void setXMLPartAttributes(XMLAttribute[] atts){
        this.xmlPartAtts = atts;
    }
    
    public XMLAttribute[] getXMLPartAttributes(){
        return xmlPartAtts;
    }
    
    public void setXMLFileAttributes(XMLAttribute[] atts){
        this.xmlFileAtts = atts;
    }
    
    public XMLAttribute[] getXMLFileAttributes(){
        return xmlFileAtts;
    }
    
    public void setXMLConstants(Vector consts){
        xmlConstants = consts;
    }
    
    public Vector getXMLConstants(){
        return xmlConstants;        
    }
    
    /**
     * Linear scan that returns the first part attribute whose name equals attName, or null when
     * none matches. It also returns null when no part attributes are loaded, or when an entry
     * before the match has a null name, because the exception is caught.
     */
    public XMLAttribute getXMLPartAttribute(String attName){
        XMLAttribute xmlAtt = null;
        try{
            int attCount = xmlPartAtts.length;
            for(int i=0;i<attCount;i++){
                XMLAttribute xmlAttSel = xmlPartAtts[i];
                String xmlAttName = xmlAttSel.getAttrName();
                if(xmlAttName.equals(attName)){
                    xmlAtt = xmlAttSel;
                    return xmlAtt;
                }
            }        
            return xmlAtt;
        }catch(Exception ex){
            return null;
        }
    }
    
    /**
     * Each direct child of the root becomes a key by its element name, so a later child with the
     * same name overwrites the earlier value. A child without agile-constant, or with non-numeric
     * text, stops the loop and keeps the entries added before it.
     */
    public void loadConstantMapping(){
        try{
            xmlDoc = builder.build(mappingFile);
            Element attSet = xmlDoc.getRootElement();
            List attList = attSet.getChildren();
            Iterator attIter = attList.iterator();
            // With no children, constantMapping is not created and keeps its previous value, which
            // is null on first use.
            if(attList.isEmpty()){
                
            }
            else{
                constantMapping = new HashMap();
                while(attIter.hasNext()){
                    Integer attAgileConstantInteger = null;
                    Element att = (Element)attIter.next();
                    String attName = att.getName();
                    Element attAgileConstant = att.getChild("agile-constant");
                    String attAgileConstantString = attAgileConstant.getTextTrim();
                    if(attAgileConstantString!=null && attAgileConstantString.length()>0){
                        attAgileConstantInteger = Integer.valueOf(attAgileConstantString);
                    }
                    constantMapping.put(attName,attAgileConstantInteger);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    public HashMap getAttributeMapping(){
        return attributeMapping;
    }

    public HashMap getConstantMapping(){
        return constantMapping;
    }


}
