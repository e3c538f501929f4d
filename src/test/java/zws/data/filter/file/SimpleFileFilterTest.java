/*
 * Builds a SimpleFileFilter from the first group parsed out of a criteria string. It checks which
 * files the filter accepts and which folder lists it collects from folder and root-folder terms.
 */
package zws.data.filter.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Iterator;

import org.junit.Test;

import zws.search.criteria.CriteriaParser;
import zws.search.criteria.Grouping;

public class SimpleFileFilterTest {

  private static SimpleFileFilter filter(String criteria) throws Exception {
    // Only the first group of the parse is given to the filter; all the terms joined by "+" are in
    // it.
    Iterator i = new CriteriaParser(criteria).getGroups().iterator();
    SimpleFileFilter f = new SimpleFileFilter();
    f.define((Grouping) i.next());
    return f;
  }

  @Test
  public void namePatternsAndTypesSelectFilesIgnoringCase() throws Exception {
    // '78-1*0' accepts 78-1250 because * covers "25". 78-1251 fails on its last character and the
    // pdf fails on type. DWG matches 'dwg' despite the case. The folder terms select no files;
    // they only fill the two folder lists.
    SimpleFileFilter f = filter("( name='78-1*0' + name='x' + type='dwg' + type='dxf' + folder='78' + root-folder='79')");
    assertTrue(f.accept(new File("78-1250.DWG")));
    assertTrue(f.accept(new File("x.dxf")));
    assertFalse(f.accept(new File("78-1251.dwg")));
    assertFalse(f.accept(new File("78-1250.pdf")));
    assertEquals("[78]", f.getAbsoluteFoldersToSearch().toString());
    assertEquals("[79]", f.getRootFoldersToSearch().toString());
  }

  @Test
  public void withoutANameNoFileIsSelected() throws Exception {
    // A type term alone selects nothing, so a name term is needed. name='*' with no type term
    // accepts any extension.
    assertFalse(filter("type='dwg'").accept(new File("a.dwg")));
    assertTrue(filter("name='*'").accept(new File("a.anything")));
  }
}
