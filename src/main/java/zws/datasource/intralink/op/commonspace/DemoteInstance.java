/*
 * Builds a demote-instance request for an Intralink repository. Callers set the generic binary's
 * name, branch, revision and version, the instance name and the target state, and then the
 * protected writeRepositoryInstruction hook writes them as parameters inside one tag. The folder,
 * dependencies and configuration parameters are written only when non-null. Dependencies and
 * configuration start at the base class values REQUIRED_DEPENDENCIES and AS_STORED. The reply is
 * read by a new PromoteResultHandler from getXMLResultHandler.
 */
package zws.datasource.intralink.op.commonspace;

import java.io.IOException;

public class DemoteInstance extends IntralinkRepositoryOp 
{    
    
    //------------------------------------------------------------------------------
  // Constructors
    
  public DemoteInstance() 
  {
    super();
  }

  //------------------------------------------------------------------------------
  // Instruction builders
  
  public zws.datasource.intralink.xml.IntralinkResultHandler getXMLResultHandler() { return new zws.datasource.intralink.xml.PromoteResultHandler(); }

  protected void writeRepositoryInstruction() throws IOException {
    // Every parameter is written between this openTag and the closeTag at the end, so their order
    // inside the element matches the order of these calls.
    openTag("demote-instance");

    // These six are written unconditionally, so an unset one reaches writeParameter as null;
    // demoteTo has no initializer and starts null.
    writeParameter("binary",this.getGenericName());
    writeParameter("binary-branch",this.getGenericBranch());
    writeParameter("binary-rev",this.getGenericRevision());
    writeParameter("binary-ver", this.getGenericVersion());
    writeParameter("instance-name",this.getInstanceName());
    writeParameter("demote-to",this.getDemoteTo());
    
    // The folder is sent only when a form location was set, since formLocation starts null.
    if (null != formLocation) {
      writeParameter("folder",this.getFormLocation());
    }
    
    // Starts as REQUIRED_DEPENDENCIES, so this is skipped only if a caller explicitly set it to
    // null.
    if (null != dependencies) {
      writeParameter("dependencies",this.getDependencies());
    }
    
    // Starts as AS_STORED, so it is omitted only after an explicit setConfiguration(null).
    if (null != configuration) {
      writeParameter("configuration",this.getConfiguration());
    }
    
    // Ends the demote-instance element opened above; nothing may be written for this request after
    // it.
    closeTag();
  }
    
    //------------------------------------------------------------------------------
    // Getters/Setters
    
    public String getInstanceName()
    {
        return instanceName;
    }
    public void setInstanceName(String instanceName)
    {
        this.instanceName = instanceName;
    }
    public String getGenericName()
    {
        return genericName;
    }
    public void setGenericName(String genericName)
    {
        this.genericName = genericName;
    }
    public String getGenericBranch()
    {
        return genericBranch;
    }
    public void setGenericBranch(String genericBranch)
    {
        this.genericBranch = genericBranch;
    }
    public void setGenericRevision(String genericRevision)
    {
        this.genericRevision = genericRevision;
    }
    public String getGenericRevision()
    {
        return genericRevision;
    }
    public void setGenericVersion(String value) 
    {
      this.genericVersion = value;
    }
    public String getGenericVersion() 
    {
      return genericVersion;
    }
    /**
     * The target state, written as demote-to; no default is assigned.
     */
    public void setDemoteTo(String demoteTo)
    {
        this.demoteTo = demoteTo;
    }
    public String getDemoteTo()
    {
        return demoteTo;
    }
    public String getFormLocation()
    {
        return formLocation;
    }
    public void setFormLocation(String formLocation)
    {
        this.formLocation = formLocation;
    }
    public void setDependencies(String dependencies)
    {
        this.dependencies = dependencies;
    }
    public String getDependencies()
    {
        return dependencies;
    }
    public void setConfiguration(String configuration)
    {
        this.configuration = configuration;
    }
    public String getConfiguration()
    {
        return configuration;
    }
    
    //------------------------------------------------------------------------------
    // Instance variables
    
    private String genericName;
    private String instanceName;
    private String genericBranch;
    private String genericRevision;
    private String genericVersion;
    private String demoteTo;
    private String formLocation;
    private String dependencies;
    private String configuration;
    
    {
      // This instance initializer runs on each construction, after the superclass constructor, and
      // leaves only dependencies and configuration non-null.
      this.genericName = null;
      this.instanceName = null;
      this.genericBranch = null;
      this.genericRevision = null;
      this.genericVersion = null;
      this.formLocation = null;
      this.dependencies = REQUIRED_DEPENDENCIES;
      this.configuration = AS_STORED;
    }
}
