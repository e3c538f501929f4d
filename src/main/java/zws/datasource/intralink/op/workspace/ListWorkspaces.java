/*
 * Builds a latin1 XML request asking for every workspace of a sandbox, and hands back a result
 * handler for the reply. createInstructionFile writes the whole request itself, nesting
 * open-repository around open-sandbox around list-all-workspaces, so writeWorkspaceInstruction is
 * left empty.
 */
package zws.datasource.intralink.op.workspace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import zws.application.server.datasource.Names;
import zws.datasource.intralink.xml.IntralinkResultHandler;
import zws.datasource.intralink.xml.WorkspaceListHandler;

public class ListWorkspaces extends IntralinkWorkspaceOp {
  public IntralinkResultHandler getXMLResultHandler() {
    // A new handler, labelled with the datasource name, is made on each call.
    return new WorkspaceListHandler(datasource.getName());
  }

  protected void createInstructionFile(String filename) 
    throws Exception {
    File f = new File(filename);
    // Any earlier file is removed so the request never carries leftovers from a prior run.
    if (f.exists()) f.delete();
    try {
      f.createNewFile();
      // The writer encodes ISO-8859-1 to match the latin1 declared in the XML header and the
      // requested output encoding.
      instructionFile = new OutputStreamWriter(new FileOutputStream(f), "ISO-8859-1");
      String endl = Names.NEW_LINE;
      instructionFile.write("<?xml version='1.0' encoding='latin1'?>" + endl);
      instructionFile.write("<qx output-encoding='LATIN1'>" + endl);
      instructionFile.write(" <ilink-qx>" + endl);
      // Credentials pass through xmlValue before being placed inside single-quoted attributes.
      instructionFile.write("  <open-repository username='" + 
			    xmlValue(getUsername()) + "' password='" + 
			    xmlValue(getPassword()) + "'>" + endl);
      instructionFile.write("   <open-sandbox ldb-path='" + 
			    xmlValue(getLDBLocation().getAbsolutePath()) + "'>" + endl);      
      instructionFile.write("    <list-all-workspaces/>" + endl);
      instructionFile.write("   </open-sandbox>" + endl);
      instructionFile.write("  </open-repository>" + endl);
      instructionFile.write(" </ilink-qx>" + endl);      
      instructionFile.write("</qx>");
      instructionFile.write(endl);
      instructionFile.close();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (null != instructionFile) { instructionFile.close(); }
    }
  }

  protected void writeWorkspaceInstruction() throws IOException {}
}
