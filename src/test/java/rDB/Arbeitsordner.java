package rDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Test helper. The tests run in surefire's working folder under target/, into which the shipped
 * files are copied once per JVM; DB methods can run in a JVM of their own.
 */
public class Arbeitsordner
{
    private static boolean bereit, cddb, plz, plzDB;

    public static synchronized void bereit() throws Exception
    {
	if(bereit)
	    return;
	Path root = Paths.get(System.getProperty("projectRoot"));
	assertTrue(!root.toRealPath().equals(Paths.get(".").toRealPath()));
	for(String d : new String[] { "testtmp", "dbData" })
	    if(Files.exists(Paths.get(d)))
		try(Stream<Path> s = Files.walk(Paths.get(d)))
		{
		    s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	for(String f : new String[] { "dbs.txt", "testtmp/scripts/plz.sqls", "dbData/PLZ.script" })
	{
	    Path ziel = Paths.get(f);
	    if(ziel.getParent() != null)
		Files.createDirectories(ziel.getParent());
	    Files.deleteIfExists(ziel);
	    Files.copy(root.resolve(f), ziel);
	}
	bereit = true;
    }

    /** createCdDB and fillCdDB, once per JVM. */
    public static synchronized void cddb() throws Exception
    {
	bereit();
	if(!cddb)
	{
	    DB.createCdDB();
	    DB.fillCdDB();
	}
	cddb = true;
    }

    /** ./testtmp/plz from the shipped plz.sqls through DB.main, once per JVM. */
    public static synchronized void plz() throws Exception
    {
	bereit();
	if(!plz)
	    DB.main(new String[0]);
	plz = true;
    }

    /** createPLZDB, once per JVM. */
    public static synchronized void plzDB() throws Exception
    {
	bereit();
	if(!plzDB)
	    DB.createPLZDB();
	plzDB = true;
    }

    /** Runs the named static DB methods, in this order, in a new JVM, and waits for its end. */
    public static void neueJvm(String... methoden) throws Exception
    {
	List<String> cmd = new ArrayList<>(Arrays.asList(
		Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
		"-cp", System.getProperty("java.class.path"), Arbeitsordner.class.getName()));
	cmd.addAll(Arrays.asList(methoden));
	Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
		.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("jvm.log"))).start();
	assertTrue("JVM still running", p.waitFor(10, TimeUnit.MINUTES));
	assertEquals("exit code of the JVM, see jvm.log", 0, p.exitValue());
    }

    public static void main(String[] args) throws Exception
    {
	for(String m : args)
	    DB.class.getMethod(m).invoke(null);
    }

    /**
     * The rows of a query on ./testtmp/db as sa, columns joined by '|'. The database is shut down
     * afterwards, so that what another JVM writes later is read anew.
     */
    public static List<String> zeilen(String db, String sql) throws Exception
    {
	DBVerwalter v = new DBVerwalter();
	v.open("jdbc:hsqldb:file:./testtmp/" + db, "sa", "");
	ResultSet r = v.execute(sql);
	List<String> erg = new ArrayList<>();
	while(r.next())
	{
	    String z = r.getString(1);
	    for(int i = 2; i <= r.getMetaData().getColumnCount(); i++)
		z += "|" + r.getString(i);
	    erg.add(z);
	}
	v.shutdown();
	return erg;
    }

    public static String wert(String db, String sql) throws Exception
    {
	return zeilen(db, sql).get(0);
    }
}
