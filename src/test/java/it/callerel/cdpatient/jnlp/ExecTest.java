/*
 * Tests Exec both as a command-line program through main and as an applet driven by a hand-built
 * AppletStub. The opening handler is observed through a record file named by the OPEN_RECORD
 * environment variable. files() clears that record and creates fixture files under
 * target/exec-test before any test runs, and opened() polls the record for an expected absolute
 * path. All tests share the record and the fixture folder, so each one looks for its own path
 * rather than expecting an empty record.
 */
package it.callerel.cdpatient.jnlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExecTest {

    /**
     * OPEN_RECORD must be set: if it is not, getenv yields null, the File constructor throws and
     * the class fails to initialise.
     */
    private static final File RECORD = new File( System.getenv( "OPEN_RECORD" ) );
    private static File dir;

    @BeforeClass
    public static void files() throws Exception {
        // Removes paths recorded by an earlier run, which would otherwise make opened() succeed
        // without a new open.
        RECORD.delete();
        // Canonical, so expected paths built from dir contain no relative or linked segments.
        dir = new File( "target/exec-test" ).getCanonicalFile();
        new File( dir, "sub" ).mkdirs();
        for( String name : new String[] { "main.txt", "command.txt", "abs.txt", "fallback.txt" } ) {
            Files.write( new File( dir, name ).toPath(), name.getBytes() );
        }
    }

    /** The handler runs asynchronously: waits up to five seconds for its record of the path. */
    private static boolean opened( String path ) throws Exception {
        // A miss only returns false after the full wait, so mainOnMissingFileOpensNothing always
        // takes about five seconds.
        for( int i = 0; i < 50; i++ ) {
            if( RECORD.exists() && Files.readAllLines( RECORD.toPath() ).contains( path ) ) {
                return true;
            }
            Thread.sleep( 100 );
        }
        return false;
    }

    /** Plays the host's part: a file: codebase and the parameters, then init(). */
    private static void runApplet( final String command, final String commandabs ) throws Exception {
        // The codebase is the sub folder, so "../command.txt" resolves to dir/command.txt.
        final URL codeBase = new File( dir, "sub" ).toURI().toURL();
        Exec exec = new Exec();
        exec.setStub( new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter( String name ) {
                // Any parameter other than these two reads as null.
                return "command".equals( name ) ? command : "commandabs".equals( name ) ? commandabs : null;
            }
            public AppletContext getAppletContext() { return null; }
            public void appletResize( int width, int height ) { }
        } );
        exec.init();
    }

    @Test
    public void mainOpensPathRelativeToWorkingFolder() throws Exception {
        Exec.main( new String[] { "target/exec-test/main.txt" } );
        // The expected path is the working folder joined with the relative argument using a
        // forward slash.
        assertTrue( opened( System.getProperty( "user.dir" ) + "/target/exec-test/main.txt" ) );
    }

    @Test
    public void mainWithoutArgumentOnlyPrintsMessage() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut( new PrintStream( out, true ) );
        try {
            Exec.main( new String[ 0 ] );
        } finally {
            System.setOut( stdout );
        }
        // The exact output must be the message followed by one line separator.
        assertEquals( "no path provided...exit.." + System.lineSeparator(), out.toString() );
    }

    @Test
    public void mainOnMissingFileOpensNothing() throws Exception {
        Exec.main( new String[] { "target/exec-test/missing.txt" } );
        assertFalse( opened( System.getProperty( "user.dir" ) + "/target/exec-test/missing.txt" ) );
    }

    @Test
    public void appletResolvesCommandAgainstCodebase() throws Exception {
        runApplet( "../command.txt", null );
        assertTrue( opened( dir + "/command.txt" ) );
    }

    @Test
    public void appletOpensCanonicalPathOfCommandabs() throws Exception {
        // Expects commandabs to win over command and to be reduced from sub/../abs.txt to
        // dir/abs.txt.
        runApplet( "../command.txt", dir + "/sub/../abs.txt" );
        assertTrue( opened( dir + "/abs.txt" ) );
    }

    @Test
    public void appletFallsBackToCommandWhenCommandabsIsEmpty() throws Exception {
        // An empty commandabs must be treated like an absent one.
        runApplet( "../fallback.txt", "" );
        assertTrue( opened( dir + "/fallback.txt" ) );
    }
}
