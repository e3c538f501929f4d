/*
 * Describes how a start part is made: a type, a naming convention, a location for the new part and
 * a list of parameter names. getStartPartName fills in the naming convention from metadata through
 * MetadataUtil. getProParameters(Metadata) pairs each stored parameter name with its metadata
 * value. setProParameters must run first, or the map is empty.
 */
package zws.datasource.intralink;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import zws.application.Names;
import zws.data.Metadata;
import zws.util.MetadataUtil;

public class StartPartDefinition 
{
    //------------------------------------------------------------------------------
    // Constructors
    
    public StartPartDefinition() 
    {
        super();
    }
  //------------------------------------------------------------------------------
  // Public Methods

    /**
     * @return Returns the type.
     */
    public String getType() 
    {
      return type;
    }
    /**
     * @param value The type to set.
     */
    public void setType(String value) 
    {
      this.type = value;
    }
    
    /**
     * @return Returns the start part naming convention.
     */
    public String getStartPartNameingConvention() 
    {
      return startPartNamingConvention;
    }
    /**
     * @param value The start part naming convention to set.
     */
    public void setStartPartNamingConvention(String value) 
    {
      this.startPartNamingConvention = value;
    }
    
    /**
     * @return Returns the newPartLocation.
     */
    public String getNewPartLocation() 
    {
      return newPartLocation;
    }
    /**
     * @param value The newPartLocation to set.
     */
    public void setNewPartLocation(String value) 
    {
      this.newPartLocation = value;
    }

    public String getStartPartName(Metadata metadata) throws Exception 
    {
      return MetadataUtil.parseNamingGrammar(metadata, startPartNamingConvention);
    }

    public Map getProParameters(Metadata metadata) 
    {
      Iterator iterator = proParameters.iterator();
      
      String name = null;
      String value = null;
      
      Map parameters = new HashMap();
      
      while (iterator.hasNext()) 
      {
        name = iterator.next().toString();
        // The lookup key is lowercased but the map key keeps its case: a name "Material" reads
        // metadata.get("material") and is stored as "Material". A repeated name leaves one entry.
        value = metadata.get(name.toLowerCase());
        parameters.put(name, value);
      }
      
      return parameters;
    }
    
    /**
     * Returns the backing Vector itself, so changes a caller makes show up in later calls to
     * getProParameters(Metadata).
     */
    public Collection getProParameters() 
    {
      return proParameters;
    }
    
    /**
     * Appends to the current list and never clears it, so repeated calls add up.
     */
    public void setProParameters(String value) 
    {
      StringTokenizer tokens = new StringTokenizer(value,Names.DELIMITER);
      
      // This is false only when value holds no tokens, such as an empty string.
      if (tokens.hasMoreTokens()) 
      {
        while (tokens.hasMoreTokens()) 
        {
          // Tokens are trimmed, so spaces around a delimiter are dropped.
          proParameters.add(tokens.nextToken().trim());
        }
      } 
      else 
      {
        // The trimmed whole value is added, so an empty string gives one empty entry.
        proParameters.add(value.trim());
      }
    }
    
    //------------------------------------------------------------------------------
  // Instance Variables

  private String type = null;
  private String startPartNamingConvention = null;
  private String newPartLocation = null;
  /**
   * Created once and only ever grown, holding parameter names in the order they were added.
   */
  private Collection proParameters = new Vector();

}
