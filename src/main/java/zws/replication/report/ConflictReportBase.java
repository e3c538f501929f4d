/*
 * Builds a conflict report by adding ConflictBase entries one at a time or in bulk to a single
 * Vector, next to a settable policy name and source and target routes. getConflicts() hands back
 * that same list, so entries a caller adds to it become part of the report, and toString() prints
 * "policy: source -> target [entries]".
 */
package zws.replication.report;

import java.util.Collection;
import java.util.Vector;

public class ConflictReportBase implements ConflictReport {

    public void add(ConflictBase conflict) {
        conflicts.add(conflict);
    }

    public void addAll(Collection c) {
        conflicts.addAll(c);
    }

    public Collection getConflicts() {
        return conflicts;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String s) {
        policyName = s;
    }

    public String getSourceRoute() {
        return sourceRoute;
    }

    public void setSourceRoute(String s) {
        sourceRoute = s;
    }

    public String getTargetRoute() {
        return targetRoute;
    }

    public void setTargetRoute(String s) {
        targetRoute = s;
    }

    public String toString() {
        return policyName + ": " + sourceRoute + " -> " + targetRoute + " " + conflicts;
    }

    private Collection conflicts = new Vector();
    private String policyName = null;
    private String sourceRoute = null;
    private String targetRoute = null;
}
