package zws.datasource.intralink.op.commonspace;

import java.io.IOException;

public class CreateFolder extends IntralinkRepositoryOp 
{
  //------------------------------------------------------------------------------
  // Constructors

  public CreateFolder() 
  {
    super();
  }
  
  //------------------------------------------------------------------------------
  // Instruction builders 

  protected void writeRepositoryInstruction() throws IOException 
  {
    openTag("create-folder"); 

    writeParameter("name",this.getName());
    writeParameter("parent",this.getParent());

    if (null != releaseScheme) 
    {
      writeParameter("release-scheme",this.getReleaseScheme());
    }

    if (null != fileSpace) {
      writeParameter("file-space",this.getFileSpace());
    }

    closeTag();
  }

  //------------------------------------------------------------------------------
  // Getters/Setters

  /**
   * @return Returns the name.
   */
  public String getName() 
  {
    return name;
  }
  /**
   * @param value The name to set.
   */
  public void setName(String value) 
  {
    this.name = value;
  }
  private  String name = null;

  /**
   * @return Returns the parent.
   */
  public String getParent() 
  {
    return parent;
  }
  /**
   * @param value The parent to set.
   */
  public void setParent(String value) 
  {
    this.parent = value;
  }
  private String parent = null;

  /**
   * @return Returns the releaseScheme.
   */
  public String getReleaseScheme() 
  {
    return releaseScheme;
  }
  /**
   * @param value The releaseScheme to set.
   */
  public void setReleaseScheme(String value) 
  {
    this.releaseScheme = value;
  }
  private String releaseScheme = null;

  /**
   * @return Returns the fileSpace.
   */
  public String getFileSpace() 
  {
    return fileSpace;
  }
  /**
   * @param value The fileSpace to set.
   */
  public void setFileSpace(String value) 
  {
    this.fileSpace = value;
  }
  private String fileSpace = null;
}
