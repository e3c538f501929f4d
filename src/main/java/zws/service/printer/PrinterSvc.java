package zws.service.printer;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import zws.Downloader;
import zws.application.Properties;
import zws.application.server.datasource.Names;
import zws.exception.DuplicateName;
import zws.exception.NameNotFound;
import zws.origin.Origin;
import zws.printer.Printer;
import zws.printer.PrinterOrderComparator;
import zws.service.PrototypeSvc;
import zws.util.ExecShell;
import zws.util.FileNameUtil;
import zws.util.FileUtil;
import zws.util.PrototypeCollection;
import zws.util.PrototypeVector;

/**
 * This class provides an API to access Printer(s).
 *
 */
public class PrinterSvc {
    
    /**
     * Get the PrototypeServer namespace.
     *
     * @return The PrototypeServer namespace.
     */
    public static String getNamespace(){
        return NAMESPACE;
    }
    
    /**
     * Find a Printer by name.
     *
     * @param name  The name of the Printer to find.
     *
     * @return The Printer.
     *
     * @throws NameNotFound if no such Printer exists on the server.
     */
    public static Printer find(String name) throws NameNotFound{
        return (Printer)PrototypeSvc.lookup(NAMESPACE, name);
    }
    
    /**
     * This method returns all printer names that have been set up
     * for the system.  This allows the client to know which printers
     * they can use without having to reload the full Printer object.
     */
    public static Collection getPrinterNames()
    {
        Collection names = new Vector();
        Collection c = findAll();
        if ( c == null )
            return names;
            
        Iterator i = c.iterator();
        while ( i.hasNext() )
        {
            Printer p = (Printer)i.next();
            String name = p.getName();
            names.add(name);
        }
        
        return names;
    }
    
    /**
     * Get A PrototypeCollection of the available Printer(s).
     * 
     * @return  PrototypeCollection of the available Printer(s).
     */
    public static PrototypeCollection findAll(){
        
        SortedSet s = new TreeSet(new PrinterOrderComparator());
        PrototypeCollection p = new PrototypeVector();
        
        s.addAll(PrototypeSvc.findAll(NAMESPACE));
        
        Iterator i = s.iterator();
        while (i.hasNext()){
            p.add(i.next());
        }
        
        return p;
    }
    
    /**
     * Adds a Printer to the server.
     *
     * @param   add    The Printer to add.
     *
     * @throws DuplicateName if the Printer already exists.
     */
    public static void add(Printer add) throws DuplicateName{
        PrototypeSvc.add(NAMESPACE, add);
    }
    
    /**
     * Updates a Printer on the server.
     *
     * @param   update    The Printer to update.
     */
    public static void update(Printer update){
        
        remove(update.getName());
        
        try{
            add(update);
        }catch(Exception e){}
    }
    
    /**
     * Removes a Printer from the server.
     *
     * @param   rem    The Printer to remove.
     */
    public static void remove(Printer rem){
        remove(rem.getName());
    }
    
    /**
     * Removes a Printer from the server.
     *
     * @param   remove    The name of the Printer to remove.
     */
    public static void remove(String remove){
        PrototypeSvc.remove(NAMESPACE, remove);
    }
    
    /**
     * Unloads Printer(s) from the server.
     **/
    public static void unload(){
        PrototypeSvc.unload(NAMESPACE);
    }
    
    /**
     * Print a document to the specified printer.
     *
     * @param o An Origin of the print file.
     * @param copyCount The number of copies to print.
     */ 
    public synchronized static void print(Origin o, String printerAlias, int copyCount) throws Exception{
        
        if(copyCount < 1) return;
        
        String docType = FileNameUtil.getFileNameExtension(o.getName());
        
        if ("pdf".equalsIgnoreCase(docType)){
            printPDF(o, printerAlias, copyCount);
        }
        else if ("ps".equalsIgnoreCase(docType)){
            printPS(o, printerAlias, copyCount);
        }
    }
    
    /**
     * Print a PS document to the specified printer.
     *
     * @param o An Origin of the PS.
     * @param copyCount The number of copies to print.
     * @throws Exception if any error occurs.
     */ 
    public synchronized static void printPS(Origin o, String printerAlias, int copyCount) throws Exception{
        
        String command = Properties.get(Names.PS_PRINT_APP);
        Printer printer = find(printerAlias);
        
        //download the document from the Origin to a local file...
        File printTemp = new File((Properties.get(Names.TEMP_DIR) + Names.PATH_SEPARATOR + "print-queue"), "print-" + getNextCount());
        if (printTemp.exists()) FileUtil.delete(printTemp);
        printTemp.mkdirs();
        
        InputStream in = Downloader.download(o);
        File print = new File(printTemp, o.getName());
        if (print.exists()) print.delete();
        FileUtil.save(in, print, true);
        
        //create the working directory
        File work = new File(Properties.get(Names.WORKING_DIR) + Names.PATH_SEPARATOR + "print", "work-" + getNextCount());
        if (!work.exists()) work.mkdirs();
        
        //execute the print command(s);
        for (int i = 0; i < copyCount; i++){
            ExecShell shell = new ExecShell();
            shell.setExecutable(command);
            shell.setWorkingDirectory(work);
            shell.addCommandLineArgument("/D:" + printer.getPath(), false);
            shell.addCommandLineArgument(print.getAbsolutePath(), true);
            Thread.sleep(2000);
            shell.execute();
        }
    }
    
    /**
     * Print a PDF document to the specified printer.
     *
     * @param o An Origin of the PDF.
     * @param copyCount The number of copies to print.
     * @throws Exception if any error occurs.
     */ 
    public synchronized static void printPDF(Origin o, String printerAlias, int copyCount) throws Exception{
        
        File exe = new File(Properties.get(Names.PDF_PRINT_APP));
        if (!exe.exists()){
            throw new Exception("PDF Print Application Does Not Exist: " + exe.getAbsolutePath());
        }
        
        Printer printer = find(printerAlias);
        
        //download the PDF from the Origin to a local file...
        File printTemp = new File((Properties.get(Names.TEMP_DIR) + Names.PATH_SEPARATOR + "print-queue"), "print-" + getNextCount());
        if (printTemp.exists()) FileUtil.delete(printTemp);
        printTemp.mkdirs();
        
        InputStream in = Downloader.download(o);
        File pdf = new File(printTemp, o.getName());
        if (pdf.exists()) pdf.delete();
        FileUtil.save(in, pdf, true);
        
        File work = new File(Properties.get(Names.WORKING_DIR) + Names.PATH_SEPARATOR + "print", "work-" + getNextCount());
        if (!work.exists()) work.mkdirs();
        
        //execute the print command(s);
        for (int i = 0; i < copyCount; i++){
            ExecShell shell = new ExecShell();
            shell.setExecutable(exe.getAbsolutePath());
            shell.setWorkingDirectory(work);
            shell.addCommandLineArgument("/t", false);// print to target printer
            shell.addCommandLineArgument(pdf.getAbsolutePath(), true);
            shell.addCommandLineArgument(printer.getPath(), true);  //Printer Name
            shell.addCommandLineArgument(printer.getDriverName(), true); //Driver Name
            shell.addCommandLineArgument(printer.getPort(), false);
            Thread.sleep(2000);
            shell.execute();
        }
    }
    
    private static synchronized int getNextCount(){
        return count++;
    }
    
    private static int count = 0;
    public static String NAMESPACE = "zws-printer-service";
}
