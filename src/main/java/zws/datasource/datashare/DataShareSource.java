package zws.datasource.datashare;

import zws.datasource.filesystem.FileSystemSource;

/**
 * A datasource of the files of a shared folder (a data share mounted on this
 * node), searched like a file system.
 */
public class DataShareSource extends FileSystemSource {

    public String getType() {
        return "datashare";
    }

    public zws.search.SearchAgent materializeSearchAgent() {
        SearchAgent agent = new SearchAgent();
        agent.setDatasource(this);
        return agent;
    }
}
