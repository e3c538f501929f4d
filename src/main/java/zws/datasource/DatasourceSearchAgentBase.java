package zws.datasource;

import zws.search.SearchAgentBase;

/**
 * A search agent that searches one datasource; unless named otherwise it
 * takes the name of its datasource, under which the datasource's configure()
 * registers it.
 */
public abstract class DatasourceSearchAgentBase extends SearchAgentBase {

    public Datasource getDatasource() {
        return datasource;
    }

    public void setDatasource(Datasource d) {
        datasource = d;
        if (null == getName()) {
            setName(d.getName());
        }
    }

    private Datasource datasource = null;
}
