/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): a change order, routed through the statuses of its workflow; the final status releases its affected items.
 */
package com.jalvono.api;

public interface IChange extends IDataObject {
    Object getStatus() throws APIException;
    Object getDefaultNextStatus() throws APIException;
    void changeStatus(Object status) throws APIException;
    IWorkflow getWorkflow() throws APIException;
    IWorkflow[] getWorkflows() throws APIException;
    void setWorkflow(IWorkflow workflow) throws APIException;
}
