/*
 * Opens a local file in the platform's default application through java.awt.Desktop, and can be
 * started either as a standalone program or as an applet. main takes the path from its first
 * argument, prints system properties and runtime details for diagnosis, and resolves a relative
 * path against user.dir. init uses the commandabs parameter as an absolute path when it is
 * present, and otherwise resolves the command parameter against the applet's code base with
 * browsedir. Both entry points open the file only when the OPEN action is supported, and they
 * report failures only as printed stack traces.
 */
package it.callerel.cdpatient.jnlp;

import java.applet.Applet;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class Exec extends Applet {
    
    /**
     * Catches every Throwable, so a missing file or an unsupported desktop ends in a printed stack
     * trace rather than a thrown error.
     */
    public static void main( String[] args ) {
        
         try {
             String path = "";
             // Without at least one argument nothing is printed except the exit message, and only
             // args[0] is used.
             if( args != null && args.length > 0 )
             {
                 printInitKey();
                 path = args[0];
                 System.out.println( new StringBuilder(" Java Version: ")
                                        .append( System.getProperty( "java.version" ) ).toString());
                 System.out.println( new StringBuilder(" from ")
                                        .append( System.getProperty( "java.vendor" ) ).toString() );
                 String impl_ver = Runtime.class.getPackage().getImplementationVersion();
                 System.out.println( new StringBuilder(" impl ver ").append( impl_ver ).toString());
                 
                 String current = new java.io.File( "." ).getCanonicalPath();
                 System.out.println(new StringBuilder("Current dir:").append( current ).toString());
                 String  currentDir = System.getProperty( "user.dir" );
                 System.out.println(new StringBuilder("Current dir using System user.dir :").append( currentDir ).toString());
                 
                 System.out.println(new StringBuilder( " args: ").append(args[0]).toString());
                 
                 String jnlpfilepath = System.getProperty( "jnlpx.origFilenameArg" );
                 System.out.println(new StringBuilder( "Current jnlpfilepath :" ).append( jnlpfilepath ).toString());

                 String resourceName = "./";
                 // This URL is only printed for diagnosis and does not affect which file is
                 // opened.
                 URL resourceUrl = path.getClass().getResource( resourceName );

                 System.out.println("Current urlclasspath["+resourceName+"] :" +resourceUrl);

                 Desktop desk = Desktop.getDesktop();
             
                 // Desktop.getDesktop throws on headless systems; isSupported then guards
                 // platforms that lack a default opener.
                 if( desk.isSupported( Desktop.Action.OPEN ) )
                 {
                    // A relative argument is joined to user.dir with '/', so "docs/a.pdf" with
                    // user.dir "/home/u" opens "/home/u/docs/a.pdf".
                    path = new File( path ).isAbsolute() ? path : currentDir +"/"+path;
                    System.out.println(new StringBuilder("open file ").append( path ).toString());
                    desk.open( new File( path ) );
                 }
                 else
                 {
                     System.out.println("OPEN action is not supported... exit..");
                 }
             }
             else
             {
                 System.out.println("no path provided...exit..");
             }
         } catch (Throwable e) {
             e.printStackTrace();
         }
     }
    
    /**
     * Dumps every system property as key and value, which helps show how the launcher configured
     * the JVM.
     */
    public static void printInitKey() {
        Properties prop = System.getProperties();
        Enumeration keys = prop.keys();
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            System.out.println(new StringBuilder( "*key*:" )
                                 .append( key ).append(", *value*:")
                                 .append( prop.getProperty( key ) ).toString());
        }
    }
    
    /**
     * Runs when the applet is loaded, and takes its input from the applet's command and commandabs
     * parameters rather than from program arguments.
     */
    @Override
    public void init() {
        super.init(); 
        try {
            System.out.println( "init applet" );
            String path = "";
            URL codeBase = getCodeBase();
            System.out.println( new StringBuilder ( "codebase: " ).append( codeBase ).toString() );
            String command = getParameter( "command" );
            String commandabs = getParameter( "commandabs" );
            
            System.out.println(new StringBuilder("command: ").append( command ).toString());
            
            Desktop desk = Desktop.getDesktop();
             
            if( desk.isSupported( Desktop.Action.OPEN ) ) {
                
                // A non-empty commandabs wins over command; canonicalization resolves any "." or
                // ".." in it.
                if( commandabs != null && !( "".equals( commandabs ) ) ) {
                    System.out.println(new StringBuilder( "abs path ").append( commandabs ).toString());
                    File f = new File(commandabs);
                    path = f.getCanonicalPath();
                } else {
                    // With neither parameter set, command is null and browsedir fails on split,
                    // which the catch below reports.
                    path = browsedir( codeBase.toString(), command );
                }
                System.out.println(new StringBuilder( "open file ").append( path ).toString());
                desk.open( new File( path ) );
            }
            else
            {
                System.out.println("OPEN action is not supported... exit..");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Walks the '/'-separated segments of path from the code base string: ".." climbs to the
     * parent and any other segment is appended. For example, cb "file:/home/u/app/" and path
     * "../docs/a.pdf" pass through "file:/home/u" and "file:/home/u/docs" to
     * "file:/home/u/docs/a.pdf".
     */
    private String browsedir( String cb, String path ) throws IOException {
        String rpath[] = path.split( "/" );
        File file = new File( cb );
        String retpath=file.getPath();
        for( int i = 0; i < rpath.length; i++ ) {
            if( "..".equalsIgnoreCase( rpath[i] ) ) {
                file = file.getParentFile();
                retpath=file.getPath();
            } else {
                file = new File( retpath + File.separatorChar + rpath[i] );
                retpath=file.getPath();
            }
        }
        // The code base arrives as a URL string, so the scheme survives File handling and is cut
        // here, turning "file:/home/u/docs/a.pdf" into "/home/u/docs/a.pdf".
        if( retpath.startsWith( "file:" ) ) {
            retpath = retpath.substring( 5 );

        }
        return retpath;
    }
}
