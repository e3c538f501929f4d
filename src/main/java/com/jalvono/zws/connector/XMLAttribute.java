package com.jalvono.zws.connector;

/**
 * One attribute of the mapping file: its name in the agile data, its Pro/INTRALINK
 * name, the Agile attribute (name and id) it goes to, and whether it is written.
 */
public class XMLAttribute
{
    public String getAttrName() { return attrName; }
    public void setAttrName(String s) { attrName = s; }

    public String getAttrProiName() { return attrProiName; }
    public void setAttrProiName(String s) { attrProiName = s; }

    public String getAttrAgileName() { return attrAgileName; }
    public void setAttrAgileName(String s) { attrAgileName = s; }

    public Integer getAttrAgileConstant() { return attrAgileConstant; }
    public void setAttrAgileConstant(Integer i) { attrAgileConstant = i; }

    public boolean isAttrEditable() { return attrEditable; }
    public void setAttrEditable(boolean b) { attrEditable = b; }

    private String attrName = null;
    private String attrProiName = null;
    private String attrAgileName = null;
    private Integer attrAgileConstant = null;
    private boolean attrEditable = false;
}
