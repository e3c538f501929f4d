/*
 * Describes a data space as a route (the inherited domain, server and datasource names) plus the
 * settings that select and replicate its data: a search agent and criteria, a date window and a
 * creation-time field, filter and modifier lists, a metadata mapping and a domain context. It is a
 * plain bean whose getters return fields and whose setters replace them without any checks. The
 * three lists start empty and have no setters, so callers fill them through the live collections
 * that the getters return.
 */
package zws.space;

import java.util.Collection;
import java.util.Vector;

import zws.mapping.MetadataMappingSet;
import zws.util.DomainContext;
import zws.util.RoutedDataBase;

/**
 * A named part of a datasource of a node (its route: domain, server, datasource),
 * chosen by a search agent, criteria and filters, that is replicated as a whole.
 */
public class DataSpace extends RoutedDataBase {

    /**
     * Joins the three route names with dots; for example, domain "d", server "s" and datasource
     * "x" give "d.s.x". A null name appears as the text null.
     */
    public String getRoute() {
        return getDomainName() + "." + getServerName() + "." + getDatasourceName();
    }

    public String getSearchAgentName() {
        return searchAgentName;
    }

    public void setSearchAgentName(String s) {
        searchAgentName = s;
    }

    public String getSpaceCriteria() {
        return spaceCriteria;
    }

    public void setSpaceCriteria(String s) {
        spaceCriteria = s;
    }

    public String getTimeOfCreationField() {
        return timeOfCreationField;
    }

    public void setTimeOfCreationField(String s) {
        timeOfCreationField = s;
    }

    public boolean getChooseOnlyBinaries() {
        return chooseOnlyBinaries;
    }

    public void setChooseOnlyBinaries(boolean b) {
        chooseOnlyBinaries = b;
    }

    public boolean getIncludeHistory() {
        return includeHistory;
    }

    public void setIncludeHistory(boolean b) {
        includeHistory = b;
    }

    public boolean getIncludeDependencies() {
        return includeDependencies;
    }

    public void setIncludeDependencies(boolean b) {
        includeDependencies = b;
    }

    public boolean getLockOnImport() {
        return lockOnImport;
    }

    public void setLockOnImport(boolean b) {
        lockOnImport = b;
    }

    public boolean getOverwriteConflicts() {
        return overwriteConflicts;
    }

    public void setOverwriteConflicts(boolean b) {
        overwriteConflicts = b;
    }

    /**
     * The dates are kept as text, and nothing here parses or compares them.
     */
    public String getDatedAfter() {
        return datedAfter;
    }

    public void setDatedAfter(String s) {
        datedAfter = s;
    }

    public String getDatedBefore() {
        return datedBefore;
    }

    public void setDatedBefore(String s) {
        datedBefore = s;
    }

    /**
     * Returns the field itself, not a copy, so any items the caller adds become part of this
     * space.
     */
    public Collection getUnitFilters() {
        return unitFilters;
    }

    public Collection getListFilters() {
        return listFilters;
    }

    public Collection getCriteriaModifiers() {
        return criteriaModifiers;
    }

    public MetadataMappingSet getMappingSet() {
        return mappingSet;
    }

    public void setMappingSet(MetadataMappingSet m) {
        mappingSet = m;
    }

    public DomainContext getContext() {
        return context;
    }

    public void setContext(DomainContext c) {
        context = c;
    }

    /**
     * Strings, the mapping and the context start null and the flags start false, so a new space
     * has no criteria and every option off.
     */
    private String searchAgentName = null;
    private String spaceCriteria = null;
    private String timeOfCreationField = null;
    private boolean chooseOnlyBinaries = false;
    private boolean includeHistory = false;
    private boolean includeDependencies = false;
    private boolean lockOnImport = false;
    private boolean overwriteConflicts = false;
    private String datedAfter = null;
    private String datedBefore = null;
    private Vector unitFilters = new Vector();
    private Vector listFilters = new Vector();
    private Vector criteriaModifiers = new Vector();
    private MetadataMappingSet mappingSet = null;
    private DomainContext context = null;
}
