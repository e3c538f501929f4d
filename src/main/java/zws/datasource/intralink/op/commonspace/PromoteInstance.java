/*
 * Builds a promote-instance request for an Intralink repository, laid out like the demote request
 * but with a promote-to target in place of demote-to. Callers set the generic binary's name,
 * branch, revision and version, the instance name and the target, and then
 * writeRepositoryInstruction writes them inside one tag. The folder, dependencies and
 * configuration parameters are written only when non-null. Field initializers give dependencies
 * REQUIRED_DEPENDENCIES and configuration AS_STORED from the base class, and each
 * getXMLResultHandler call returns a new PromoteResultHandler.
 */
package zws.datasource.intralink.op.commonspace;

import java.io.IOException;

public class PromoteInstance extends IntralinkRepositoryOp 
{    
 
  /**
   * Returns a new handler object on each call rather than a shared one.
   */
  public zws.datasource.intralink.xml.IntralinkResultHandler getXMLResultHandler() { return new zws.datasource.intralink.xml.PromoteResultHandler(); }

  protected void writeRepositoryInstruction() throws IOException {
    // Parameters are written only between this openTag and the closeTag at the end, in the order
    // of the calls below.
    openTag("promote-instance");

    // These six are always written, so any left unset reaches writeParameter as null.
    writeParameter("binary",this.getGenericName());
    writeParameter("binary-branch",this.getGenericBranch());
    writeParameter("binary-rev",this.getGenericRevision());
    writeParameter("binary-ver", this.getGenericVersion());
    writeParameter("instance-name",this.getInstanceName());
    writeParameter("promote-to",this.getPromoteTo());
    
    // The folder is sent only when setFormLocation gave a non-null value.
    if (null != formLocation) {
      writeParameter("folder",this.getFormLocation());
    }
    
    // Defaults to REQUIRED_DEPENDENCIES, so this is skipped only after an explicit
    // setDependencies(null).
    if (null != dependencies) {
      writeParameter("dependencies",this.getDependencies());
    }
    
    // Defaults to AS_STORED, so it is omitted only after an explicit setConfiguration(null).
    if (null != configuration) {
      writeParameter("configuration",this.getConfiguration());
    }
    
    // Ends the promote-instance element; this must follow every writeParameter call above.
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
     * The target state, sent as promote-to on every request.
     */
    public void setPromoteTo(String promoteTo)
    {
        this.promoteTo = promoteTo;
    }
    public String getPromoteTo()
    {
        return promoteTo;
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
    
    private String genericName = null;    
    private String instanceName = null;
    private String genericBranch = null;
    private String genericRevision = null;
    private String genericVersion = null;
    /**
     * It has no initializer, so it stays null until setPromoteTo is called.
     */
    private String promoteTo;
    private String formLocation = null;
    /**
     * Base class defaults, so a new request carries dependencies and configuration unless a caller
     * clears them.
     */
    private String dependencies = REQUIRED_DEPENDENCIES;
    private String configuration = AS_STORED;
}
