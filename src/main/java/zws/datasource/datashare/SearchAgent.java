/*
 * Searches a DataShareSource for files that match parsed search criteria. Each Grouping becomes a
 * SimpleFileFilter, and the filter's lists decide where to look. Absolute folders are searched one
 * level deep and root folders are searched recursively. When both lists are empty, the datasource
 * root is searched, with recursion set by searchRecursively. Each accepted file is unmarshalled by
 * the datasource and passed to store.
 */
package zws.datasource.datashare;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import zws.data.filter.file.SimpleFileFilter;
import zws.datasource.DatasourceSearchAgentBase;
import zws.search.criteria.Grouping;

public class SearchAgent extends DatasourceSearchAgentBase {
	public SearchAgent() {}

	public void executeQuery() throws Exception {
		// Results from an earlier call are cleared, so each executeQuery replaces them instead of
		// adding to them.
		if (null != getResults()) { getResults().clear(); }
		Collection groups = getCriteria().getParser().getGroups();
		if (groups == null) { return; }
		Iterator i = groups.iterator();
		File folderToSearch = null;

		while (i.hasNext()) {
			Grouping g = (Grouping)i.next();
			SimpleFileFilter filter = new SimpleFileFilter();
			filter.define(g);
			List folders = filter.getAbsoluteFoldersToSearch();

			if (null != folders) {
				Iterator f = folders.iterator();

				while (f.hasNext()) {
					String location = (f.next()).toString();
					folderToSearch = ((DataShareSource)getDatasource()).lookupDirectory(location);
					searchDirectory(folderToSearch, filter, false);
				}
			}

			List rootFolders = filter.getRootFoldersToSearch();

			if (null != rootFolders) {
				Iterator f = rootFolders.iterator();

				while (f.hasNext()) {
					String location = (String)(f.next());
					folderToSearch = ((DataShareSource)getDatasource()).lookupDirectory(location);
					searchDirectory(folderToSearch, filter, true);
				}
			}

			// The root fallback runs only when both lists are non-null and empty; if either list
			// is null, the group gets no root search.
			if (null != folders && folders.size() == 0 &&
				null != rootFolders && rootFolders.size() == 0) {
				folderToSearch = ((DataShareSource)getDatasource()).getRoot();
				searchDirectory(folderToSearch, filter, getSearchRecursively());
			}
		}
	}

	private void searchDirectory(File dir, SimpleFileFilter filter, boolean searchRecursively) throws Exception {
		if (!dir.exists() || dir.isFile()) { return; }
		// Only the filtered listing is used for results, and only plain files in it are stored.
		// Subdirectories are walked separately from an unfiltered listing, so the filter does not
		// need to accept folder names for recursion to work.
		File[] list = dir.listFiles(filter);

		for (int idx = 0; idx < list.length; idx++) {
			if (list[idx].isFile()) {
				store( ((DataShareSource)getDatasource()).unmarshallFile(list[idx]) );
			}
		}

		// searchDirectory and searchSubdirectories call each other, giving a depth-first walk in
		// which every level is filtered the same way.
		if ( searchRecursively ) { searchSubdirectories(dir, filter, searchRecursively); }
	}

	private void searchSubdirectories(File dir, SimpleFileFilter filter, boolean searchRecursively) throws Exception {
		if (!dir.exists() || dir.isFile()) { return; }
		File[] list = dir.listFiles();

		for (int idx = 0; idx < list.length; idx++) {
			if (list[idx].isDirectory()) {
				searchDirectory(list[idx], filter, searchRecursively);
			}
		}
	}

	public boolean getSearchRecursively() { return searchRecursively; }
	public void setSearchRecursively(boolean b) { searchRecursively = b; }

	/**
	 * Defaults to true and is read only by the root fallback; explicit folder lists use fixed
	 * depths.
	 */
	private boolean searchRecursively = true;
}
