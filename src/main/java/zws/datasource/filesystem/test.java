/*
 * Command-line driver that sets the domain and server names and points a FileSystemSource at a
 * local folder. It then runs a non-recursive search for dwg files in folders 78 and 79 and prints
 * the results. The private helpers build single Comparison clauses for the type, name, folder and
 * root-folder fields. The print methods write to standard out, but every println(String) call
 * prints nothing.
 */
package zws.datasource.filesystem;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import zws.application.Names;
import zws.application.Properties;
import zws.search.criteria.ANDOperator;
import zws.search.criteria.Comparison;
import zws.search.criteria.Grouping;
import zws.search.criteria.OROperator;
import zws.util.KeyValue;

public class test {
	public static void main(String[] args) {
		try {
			Properties.set(Names.DOMAIN_NAME, "zws-domain");
			Properties.set(Names.SERVER_NAME, "zws-node");
			FileSystemSource source0 = new FileSystemSource();
			source0.setRoot( "C:\\zws\\data\\G-Drive" );
			source0.setName( "source-0" );

			SearchAgent agent = new SearchAgent();
			agent.setDatasource(source0);
			// The criteria string is parsed by the agent into groups, and each group becomes one
			// SimpleFileFilter in executeQuery.
			agent.setCriteria( "( name='*' + type='dwg' + folder='78' + folder='79')" );
			// This setting affects only the fallback search of the source root. Folder and
			// root-folder lists from the filter use their own fixed depth.
			agent.setSearchRecursively(false);
			agent.search();
			print(agent.getResults());
		} catch (Exception e) { e.printStackTrace(); }
	}

	private static Comparison type(String type) {
		Comparison c = new Comparison();
		// Qualified with the class name because the parameter named type hides the static field.
		c.setFieldName(test.type);
		c.setOperator("=");
		c.setValue(type);
		return c;
	}
	private static Comparison name(String s) {
		Comparison c = new Comparison();
		c.setFieldName(name);
		c.setOperator("=");
		c.setValue(s);
		return c;
	}
	private static Comparison root(String s) {
		Comparison c = new Comparison();
		c.setFieldName(root);
		c.setOperator("=");
		c.setValue(s);
		return c;
	}
	private static Comparison folder(String s) {
		Comparison c = new Comparison();
		c.setFieldName(folder);
		c.setOperator("=");
		c.setValue(s);
		return c;
	}
	private static ANDOperator andOperator() {
		return new ANDOperator();
	}
	private static OROperator orOperator() {
		return new OROperator();
	}
	private static Grouping grouping() {
		return new Grouping();
	}
	/**
	 * Field names the comparison helpers put into each clause; the root helper uses "root-folder".
	 */
	private static String type = "type";
	private static String name = "name";
	private static String folder = "folder";
	private static String root = "root-folder";

	private void print(File[] list) {
		for (int i = 0; i < list.length; i++) {
			File f = list[i];
		}
	}

	public static void print(String s) { System.out.print(s); }
	public static void print(KeyValue pair) { System.out.print(pair.toXML()); }
	public static void print(Object o) { print(o.toString()); }
	/**
	 * The body is empty, so println(Object) and every println call in the printers below produce
	 * no output.
	 */
	public static void println(String s) {}
	public static void println(Object o) { println(o.toString()); }
	/**
	 * Because println is empty, elements are not printed: a two-element collection prints only
	 * "----", and a null collection prints a notice.
	 */
	public static void print(Collection c) {
		if (null == c) { print("Collection is NULL"); return; }
		println("{");
		Iterator i = c.iterator();
		if (i.hasNext()) { print("--"); println( i.next() ); }
		while (i.hasNext()) {
			print("--");
			println( i.next() );
		}
		println("}");
	}
	/**
	 * Key and value are joined with a dot. Pairs (a,1) and (b,2) print "{[a.1], [b.2]", since the
	 * closing brace goes through println.
	 */
	public static void printPairs(Collection c) {
		if (null == c) { print("Collection is NULL"); return; }
		print("{");
		Iterator i = c.iterator();
		if (i.hasNext()) {
			KeyValue pair = (KeyValue)i.next();
			print( "[" + pair.getKey() + "." + pair.getValue() + "]");
		}
		while (i.hasNext()) {
			print(", ");
			KeyValue pair = (KeyValue)i.next();
			print( "[" + pair.getKey() + "." + pair.getValue() + "]");
		}
		println("}");
	}
	public static void println(Collection c) { print(c); println(" "); }
	/**
	 * Keys are cast to String, so a map with a non-String key throws ClassCastException. Each key
	 * prints as "k => ", and the value goes through println.
	 */
	public static void print(Map m) {
		if (null == m) { print("Map is NULL"); return; }
		println("==============================");
		Iterator i = m.keySet().iterator();
		while ( i.hasNext() ) {
			String k = (String)i.next();
			print(k + " => ");
			println( m.get(k) );
		}
		println("==============================");
	}
}
