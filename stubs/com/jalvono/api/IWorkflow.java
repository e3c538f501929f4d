/*
 * Stand-in for the Agile PLM SDK (renamed com.jalvono.api): a workflow: its name and the statuses a change goes through.
 */
package com.jalvono.api;

public interface IWorkflow {
    String getName();
}
