/*
 * Checks the postal data in plz and PLZ, and the generators in Provider that draw on it. Databases
 * are built in this JVM or through Arbeitsordner.neueJvm and read back with Arbeitsordner.zeilen
 * and wert. Sampled data must come from orte2: the test compares customer and person places
 * against its rows.
 */
package rDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The postal data behind Provider, and the fill methods that draw from it. */
public class ProviderTest
{
    @Test
    public void skriptWirdPlzUndBestellungZiehtDaraus() throws Exception
    {
	Arbeitsordner.plz();
	List<String> orte = Arbeitsordner.zeilen("plz", "select plz, ort from orte2 order by id");
	// 12 rows with a maximum id of 11, so the ids run from 0 to 11.
	assertEquals(12, orte.size());
	assertEquals("11", Arbeitsordner.wert("plz", "select max(id) from orte2"));
	assertTrue(orte.contains("80331|München"));

	Arbeitsordner.neueJvm("createBestellDB2", "fillBestellDb2");
	assertEquals("100", Arbeitsordner.wert("Bestellung", "select count(*) from kunde"));
	assertEquals("1000", Arbeitsordner.wert("Bestellung", "select count(*) from bestellung"));
	assertEquals("1000", Arbeitsordner.wert("Bestellung", "select count(*) from produkt"));
	int bestellt = Integer.parseInt(Arbeitsordner.wert("Bestellung", "select count(*) from bestellt"));
	// Only a range is checked because the number of order lines varies between runs.
	assertTrue(bestellt > 90000 && bestellt < 100000);
	assertTrue(orte.containsAll(Arbeitsordner.zeilen("Bestellung", "select plz, ort from kunde")));
    }

    @Test
    public void buecherMitOffenenAusleihen() throws Exception
    {
	Arbeitsordner.plz();
	Arbeitsordner.neueJvm("createBuecher", "fillBuecher");
	assertEquals("30", Arbeitsordner.wert("Bibo_k", "select count(*) from leser"));
	assertEquals("100", Arbeitsordner.wert("Bibo_k", "select count(*) from buch"));
	assertEquals(Arrays.asList("Datenbanken AAA", "Datenbanken AAB"),
		Arbeitsordner.zeilen("Bibo_k", "select titel from buch where id < 2 order by id"));
	assertEquals("40", Arbeitsordner.wert("Bibo_k", "select count(*) from ausleihe"));
	// Only every tenth loan, ids 0, 10, 20 and 30, is still open.
	assertEquals(Arrays.asList("0", "10", "20", "30"),
		Arbeitsordner.zeilen("Bibo_k", "select id from ausleihe where zurueck is null order by id"));
    }

    @Test
    public void plzDatenbankHatOrteUndSicht() throws Exception
    {
	Arbeitsordner.plzDB();
	DatabaseMetaData meta = DriverManager.getConnection("jdbc:hsqldb:file:./testtmp/PLZ", "sa", "").getMetaData();
	assertTrue(meta.getTables(null, null, "ORTE", new String[] { "TABLE" }).next());
	assertTrue(meta.getTables(null, null, "ORTED", new String[] { "VIEW" }).next());
    }

    @Test
    public void orte2AusBrdOrte() throws Exception
    {
	Arbeitsordner.bereit();
	// Builds orte2 in dbData/PLZ. All 12 rows must match a brdorte row on place, postcode and
	// dialling code, and brdorte itself holds 12 rows.
	Provider.createPlzOrtVorwahlArray();
	DBVerwalter v = new DBVerwalter();
	v.open("jdbc:hsqldb:file:./dbData/PLZ", "sa", "");
	ResultSet r = v.execute("select count(*), min(id), max(id), (select count(*) from brdorte) from orte2 o "
		+ "join brdorte b on b.ort = o.ort and b.plz = o.plz and b.vorwahl = o.vorwahl");
	r.next();
	assertEquals("12|0|11|12", r.getString(1) + "|" + r.getString(2) + "|" + r.getString(3) + "|" + r.getString(4));
	v.shutdown();
    }

    @Test
    public void zaehlerDatumUndPersonenAdresse() throws Exception
    {
	Arbeitsordner.plz();
	Set<String> orte = new HashSet<>(Arbeitsordner.zeilen("plz", "select plz, ort from orte2"));
	Provider p = new Provider();
	// Letters count in base 26 with A as 0, so "BA" is 1*26+0 = 26. Width 4 pads with A to "AABA",
	// -26 gives "BA" as 26 does, and width 1 does not cut it short.
	assertEquals(26, p.stringToCounter("BA"));
	assertEquals("AABA", p.counterToString(26, 4));
	assertEquals("BA", p.counterToString(-26, 1));
	assertEquals(731, p.stringToCounter(p.counterToString(731, 3)));

	for(int i = 0; i < 500; i++)
	{
	    String d = p.getDate(2007);
	    assertTrue(d, d.matches("\\d\\d\\.\\d\\d\\.2007"));
	    // LocalDate.of throws for a day that does not exist, such as 31.02.
	    LocalDate.of(2007, Integer.parseInt(d.substring(3, 5)), Integer.parseInt(d.substring(0, 2)));
	}

	Set<String> vornamen = new HashSet<>();
	for(int i = 0; i < 54; i++)
	{
	    String[] a = p.getPersonAdress();
	    // Index 0 is the postcode and 1 the place; 2 and 3 are phone numbers; 4 is the mail
	    // address built from indexes 5 and 6; 7 is the street with its house number.
	    assertEquals(a[5] + "." + a[6] + "@notReal.non", a[4]);
	    assertTrue(orte.contains(a[0] + "|" + a[1]));
	    assertTrue(a[3], a[3].startsWith(a[2]) && a[2].contains("/555-"));
	    assertTrue(a[7], a[7].matches("[A-Za-zß]+(weg|str\\.) \\d+"));
	    vornamen.add(a[5]);
	}
	// The check relies on these three first names turning up within 54 calls.
	assertTrue(vornamen.containsAll(Arrays.asList("Jörg", "Jürgen", "René")));
    }
}
