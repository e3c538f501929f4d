/*
 * Writes an instruction file in Latin-1. It contains an XML prologue, qx and ilink-qx wrappers,
 * and an open-repository element carrying the username and password. Each subclass writes its own
 * instruction through writeRepositoryInstruction, which is called while the writer is open and
 * sits between the opening and closing open-repository tags.
 */
package zws.datasource.intralink.op.commonspace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import zws.application.server.datasource.Names;
import zws.datasource.intralink.op.IntralinkOpBase;

abstract public class IntralinkRepositoryOp extends IntralinkOpBase 
{
  //------------------------------------------------------------------------------
  // Abstract interface for IntralinkRepositoryOp subclasses.
  
  protected abstract void writeRepositoryInstruction() throws IOException;
  
  //------------------------------------------------------------------------------
  // Overrides
  
  protected void createInstructionFile(String instructionFilePath) throws Exception {
    File file = new File(instructionFilePath);
    
    // An old file at the path is removed, so createNewFile starts from an empty file.
    if (file.exists()) {
      file.delete();
    }

    try {
      file.createNewFile();
      // ISO-8859-1 matches the latin1 encoding declared in the prologue and the LATIN1 output
      // encoding.
      instructionFile = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");

      String endl = Names.NEW_LINE;

      instructionFile.write("<?xml version='1.0' encoding='latin1'?>" + endl);
      instructionFile.write("<qx output-encoding='LATIN1'>" + endl);
      instructionFile.write(" <ilink-qx>" + endl);
      instructionFile.write("  <open-repository " + 
          "username='" + xmlValue(this.getUsername()) + "' " +
          "password='" + xmlValue(this.getPassword())+ "'>" + endl
          );
      
      // Must run after open-repository is written and before it is closed, so the instruction is
      // nested inside that element.
      writeRepositoryInstruction();

      instructionFile.write("  </open-repository>" + endl);
      instructionFile.write(" </ilink-qx>" + endl);
      instructionFile.write("</qx>");
      instructionFile.write(endl);
      
      instructionFile.close();

    } catch (Exception e) {
      e.printStackTrace();
      // The trace is printed and the exception is rethrown to the caller.
      throw e;
    } finally {
      // Closes the writer on failure too; after a normal run this is a second close, which has no
      // effect on a Writer.
      if (null != instructionFile) { instructionFile.close(); }
    }
    return;
  }

}
