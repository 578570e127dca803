/*
 * Checks the cd database built by Arbeitsordner.cddb through a connection opened by path alone,
 * including that this connection may not delete. It also checks that DB.main turns an ASCII script
 * in testtmp/scripts into a database named after the script, with the escapes decoded.
 */
package rDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Test;

public class DBTest
{
    /**
     * Reads column 1 of the first row, which suits count queries because they always return
     * exactly one row.
     */
    private static int zahl(DBVerwalter v, String sql) throws Exception
    {
	ResultSet r = v.execute(sql);
	r.next();
	return r.getInt(1);
    }

    @Test
    public void cdDatenbankMitSchuelerDerNurLesenDarf() throws Exception
    {
	Arbeitsordner.cddb();
	DBVerwalter v = new DBVerwalter();
	v.open("testtmp/cddb");
	try
	{
	    assertEquals(8, zahl(v, "select count(*) from cd"));
	    assertEquals(121, zahl(v, "select count(*) from lied"));
	    assertEquals(1, zahl(v, "select count(*) from interpret where name like '%Beatles%'"));
	    assertEquals(0, zahl(v, "select count(*) from interpret where name like '% ' or name like ' %'"));
	    // Every song placed on a CD must have at least one row in VON.
	    assertEquals(0, zahl(v, "select count(*) from aufcd a where not exists(select * from von where von.liedid = a.liedid)"));
	    try
	    {
		v.exe("delete from aufcd");
		fail("schueler may delete");
	    }
	    catch(SQLException e)
	    {
		assertTrue(e.getMessage(), e.getMessage().contains("Access is denied"));
	    }
	}
	finally
	{
	    // Closed in finally so that a failed assertion does not leave the connection open.
	    v.getConnection().close();
	}
    }

    @Test
    public void skriptWirdZurDatenbankSeinesNamens() throws Exception
    {
	Arbeitsordner.bereit();
	Path skript = Paths.get("testtmp/scripts/umlaut.sqls");
	Files.write(skript, Arrays.asList("CREATE USER SA PASSWORD \"\"",
		"CREATE MEMORY TABLE GERICHT(ID INTEGER NOT NULL PRIMARY KEY,NAME VARCHAR,ART VARCHAR(20))",
		"INSERT INTO GERICHT VALUES(1,'K\\u00e4sesp\\u00e4tzle','\\u00d6sterreich')"), StandardCharsets.US_ASCII);
	try
	{
	    DB.main(new String[0]);
	}
	finally
	{
	    // Removed even on failure, so later DB.main runs in this JVM do not build it again.
	    Files.delete(skript);
	}
	assertEquals(Arrays.asList("1|Käsespätzle|Österreich"), Arbeitsordner.zeilen("umlaut", "select * from gericht"));
	// A VARCHAR with no length reports size 255, while ART keeps its 20.
	assertEquals(Arrays.asList("NAME|255", "ART|20"), Arbeitsordner.zeilen("umlaut",
		"select column_name, column_size from information_schema.system_columns where table_name = 'GERICHT' and column_name <> 'ID' order by ordinal_position"));
    }
}
