/*
 * Builds a configured source for a named host, and offers helpers over collections of Metadata:
 * reducing them to origins, picking the latest origin per item name, and pairing the latest
 * origins that two collections share. It also has printers that write collections, maps and
 * key-value pairs to standard output.
 */
package zws.service.synchronization;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import zws.Server;
import zws.data.Metadata;
import zws.database.MySQL;
import zws.datasource.intralink.IntralinkSource;
import zws.origin.Origin;
import zws.util.KeyValue;
import zws.util.Pair;

public class RepTest {

	public static void main(String[] args) {
		RepTest test = new RepTest();
		test.run();
	}
	
	 /**
	  * A single database object, shared by all instances and created when the class loads.
	  */
	 static MySQL db = new MySQL();
	
	/**
	 * The host is spliced into the bin and library paths between fixed leading and trailing
	 * segments. Debug mode is switched on each time this is called.
	 */
	public IntralinkSource ilink(String name, String host) {
	IntralinkSource ilink = new IntralinkSource();
	Server.debugMode();
	ilink.setName(name);
			
	ilink.setDefaultUsername("INTRALINK");
	ilink.setDefaultPassword("<password>");
	ilink.setBinPath("\\ptc\\" + host + "-proitkenv3.2\\bin");
	ilink.setILLIBPath("\\ptc\\" + host + "-proitkenv3.2\\pro_intlnk_tk\\i486_nt\\illib");
	ilink.setEXEToolkitEnv("env.bat");
	
	return ilink;
	}

    public void run() {
    }

	/**
	 * True for null or zero-size input.
	 */
	public boolean empty(Collection c) {
	
	if ((null == c) || (c.size() < 1))
	return true;
	
	return false;
	}
	
	/**
	 * Keeps input order and duplicates; c must be non-null and hold only Metadata.
	 */
	public Collection getOrigins(Collection c) {
	Collection o = new Vector();
	Iterator i = c.iterator();
	while (i.hasNext()) o.add(((Metadata)i.next()).getOrigin());
	return o;
	}
	
	/**
	 * Only names present in both collections appear. Each maps to a Pair of c0's latest origin and
	 * c1's. Example: names a, b in c0 and b, c in c1 give one entry, b.
	 */
	public Map matchLatestOrigins(Collection c0, Collection c1) {
	Map m0 = latestOrigins(c0);
	Map m1 = latestOrigins(c1);
	Map match = new HashMap();
	Origin o0,o1;
	
	Iterator i = m0.keySet().iterator();
	while (i.hasNext()) {
		String key = (String)i.next();
		o0 = (Origin)m0.get(key);
		o1 = (Origin)m1.get(key);
		
		if ((null != o0) && (null != o1)) {
		match.put(key,new Pair(o0,o1));
		}
	}
	return match;
	}
	
	/**
	 * Keyed by item name. A later element's origin replaces the stored one only when the stored
	 * one isEarlier than it, so when neither is earlier, the first one seen is kept.
	 */
	public Map latestOrigins(Collection c) {
	Map origins = new HashMap();
	Origin o;
	
	Iterator i = c.iterator();
	while (i.hasNext()) {
		Metadata m = (Metadata)i.next();
		o = (Origin)origins.get(m.getName());
		if (null == o) origins.put(m.getName(),m.getOrigin());
		else {
		if (o.isEarlier(m.getOrigin()))
			origins.put(m.getName(),m.getOrigin());
		}
	}
	
	return origins;
	}

	public static void print(String s) {
		System.out.print(s);
	}

	public static void print(KeyValue pair) {
		System.out.print(pair.toXML());
	}

	public static void print(Object o) {
		print(o.toString());
	}

	public static void println(String s) {
	}

	public static void println(Object o) {
		println(o.toString());
	}

	/**
	 * Null input prints a notice instead of throwing. Each element goes through println(Object),
	 * whose toString call needs non-null elements.
	 */
	public static void print(Collection c) {
		if (null == c) {
		print("Collection is NULL");
		return;
		}
		println("{");
		Iterator i = c.iterator();			

		if (i.hasNext()) 
	  {
		print("--");
		println(i.next());
	  }
	
		while (i.hasNext()) 
	  {
		print("--");
		println(i.next());
		}
		println("}");
	}

	/**
	 * Elements must be KeyValue; each pair prints as [key.value], with pairs separated by commas.
	 */
	public static void printPairs(Collection c) {
	if (null == c) {
	print("Collection is NULL");
	return;
	}
	print("{");
	Iterator i = c.iterator();			

	if (i.hasNext()) 
	{
	KeyValue pair = (KeyValue) i.next();
	
	print("[" + pair.getKey() + "." + pair.getValue() + "]");			   
	}
	
	while (i.hasNext()) 
	{
	print(", ");
	KeyValue pair = (KeyValue) i.next();
	
	print("[" + pair.getKey() + "." + pair.getValue() + "]");			   
	}
	println("}");
	}

	public static void println(Collection c) {
		print(c);
		println(" ");
	}

	/**
	 * Keys must be Strings or the cast fails; each value goes through println(Object).
	 */
	public static void print(Map m) {
		if (null == m) {
		print("Map is NULL");
		return;
		}
		println("==============================");
		Iterator i = m.keySet().iterator();			
		String k;
		
		while (i.hasNext()) 
	  {
		k = (String)i.next();
		print(k + " => ");
		println(m.get(k));
		}
		
		println ("==============================");
	}

}
