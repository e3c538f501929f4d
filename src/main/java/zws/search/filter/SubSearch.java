/*
 * Expands each Metadata record in a list into search results kept in the filter's storage.
 * defineCriteria fills the field references in criteriaSpec from the record, and the agent chosen
 * by setAgent searches with that text. A record with no hits is stored unchanged, each hit yields
 * one merged record, and a record with an unresolved reference is dropped.
 */
package zws.search.filter;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import zws.application.Names;
import zws.data.Metadata;
import zws.data.MetadataBase;
import zws.data.filter.ListFilterBase;
import zws.exception.NameNotFound;
import zws.search.SearchAgent;
import zws.service.search.SearchAgentSvc;

/**
 Enriches each input MetadataBase by running an internal search based on
 properties of the MetadataBase.  Results from the search are included into
 the MetadataBase (objectList).
 */

public class SubSearch extends ListFilterBase
{
	public void filter( Collection list ) throws Exception
	{
		// Storage is cleared on each call, so it holds only this list's output.
		resetStorage();
		initializeStorage( new Vector() );
		Iterator i = list.iterator();
		
		while (i.hasNext())
		{
			Metadata data = (Metadata) i.next();
			
			String criteria = defineCriteria( data );
			
			if (null != criteria)
			{
				agent.setCriteria( criteria );
				agent.search();
				
				if ( 0 == agent.getResults().size() )
					store( data );
				else
					for (Iterator j = agent.getResults().iterator(); j.hasNext(); )
				    {
						MetadataBase newData = new MetadataBase();
						newData.setOrigin( data.getOrigin() );
						newData.setName( data.getName() );
						// The hit is merged with the agent's name as first argument, then the
						// source record's own fields are merged in.
						newData.merge( agent.getName(), (Metadata) j.next() );
						newData.merge( data );
						store( newData );
				    }
			} // else do not store
		}
	}
	
	private String defineCriteria( Metadata data )
	{
		StringTokenizer tokens = new StringTokenizer( criteriaSpec, Names.VALUE_REF_START );
		
		StringBuffer c = new StringBuffer();
		
		// stays non-null until a field reference cannot be resolved
		String value = "";
		
		// Text before the first start marker is literal; when the spec begins with a marker, the
		// first token is already a field reference.
		if (tokens.hasMoreTokens() && !criteriaSpec.startsWith( Names.VALUE_REF_START ))
			c.append( tokens.nextToken() );
		
		while ( tokens.hasMoreTokens() &&
				 null != value )
		{
			String token = tokens.nextToken();
			int idx = token.indexOf( Names.VALUE_REF_END );
			// Each token is a field name up to the end marker, then literal text; a token "f", end
			// marker, "B" with field f = "7" appends "7B".
			String fieldRef = token.substring( 0, idx );
			
			value = data.get( fieldRef );
			
			// An empty field value counts as unresolved, which ends the loop and makes the method
			// return null.
			if ("".equals(value))
				value = null;
			
			c.append( value );
			c.append( token.substring( idx + 1 ) );
		}
		
		if (null == value)
			return null;
			
		return c.toString();
	}
	
	// properties
	
	private String criteriaSpec;
	private SearchAgent agent;
	
	public void setAgent( String s ) throws NameNotFound
	{
		agent = SearchAgentSvc.find( s );
	}
	
	public String getCriteriaSpec()
	{
		return criteriaSpec;
	}
	
	public void setCriteriaSpec( String s )
	{
		criteriaSpec = s;
	}
	
	// overrides
	
	public boolean keep( Object o ) throws Exception
	{ return true; }
}
