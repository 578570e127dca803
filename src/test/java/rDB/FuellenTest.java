/*
 * Checks each fill method through row counts and sample values, read in this JVM after a separate
 * JVM has built the database. zaehle formats one count per table, for example "PC 41", so a whole
 * table set is compared in one assertion. Since Arbeitsordner.wert shuts the database down after
 * each read, a later neueJvm run on the same database is seen afresh.
 */
package rDB;

import static org.junit.Assert.assertEquals;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Each database is made and filled in a JVM of its own and read from this one after it ended. */
public class FuellenTest
{
    private static List<String> zaehle(String db, String... tabellen) throws Exception
    {
	List<String> erg = new ArrayList<>();
	for(String t : tabellen)
	    erg.add(t + " " + Arbeitsordner.wert(db, "select count(*) from " + t));
	return erg;
    }

    @Test
    public void tennisRechnerUndNeuAnlegen() throws Exception
    {
	Arbeitsordner.bereit();
	// Running create alone afterwards must leave PC empty, so create replaces the filled database.
	Arbeitsordner.neueJvm("createAbi0607TennisRechner", "fillAbi0607TennisRechner");
	assertEquals(Arrays.asList("Raum 3", "Betreuer 4", "Konfiguration 5", "PC 41"),
		zaehle("TennisTrainig0607A", "Raum", "Betreuer", "Konfiguration", "PC"));
	Arbeitsordner.neueJvm("createAbi0607TennisRechner");
	assertEquals(Arrays.asList("PC 0"), zaehle("TennisTrainig0607A", "PC"));
	// The user schueler with password 123 must still be able to read raum after the database is
	// created again.
	DriverManager.getConnection("jdbc:hsqldb:file:./testtmp/TennisTrainig0607A", "schueler", "123")
		.createStatement().executeQuery("select * from raum").close();
    }

    @Test
    public void kleintierpraxis() throws Exception
    {
	Arbeitsordner.bereit();
	Arbeitsordner.neueJvm("createAbi0607Kleintierpraxis", "fillAbi0607Kleintierpraxis");
	assertEquals(Arrays.asList("Halter 6", "Leistung 6", "Patient 10", "Behandlung 21"),
		zaehle("Kleintierpraxis0607B", "Halter", "Leistung", "Patient", "Behandlung"));
	// Six distinct names in six rows means no owner name repeats.
	assertEquals("6", Arbeitsordner.wert("Kleintierpraxis0607B", "select count(distinct haltername) from halter"));
    }

    @Test
    public void reisevermittler() throws Exception
    {
	Arbeitsordner.bereit();
	Arbeitsordner.neueJvm("createAbi0506Reisevermittler", "fillAbi0506Reisevermittler");
	assertEquals(Arrays.asList("Orte 6", "Reiseanbieter 7", "Reiseland 6", "Kunden 20", "Reiseziel 9", "Reisebuchung 25"),
		zaehle("Reisevermittler0506A", "Orte", "Reiseanbieter", "Reiseland", "Kunden", "Reiseziel", "Reisebuchung"));
    }

    @Test
    public void bestellDbMitAllenNachnamen() throws Exception
    {
	Arbeitsordner.bereit();
	Arbeitsordner.neueJvm("createBestellDb", "fillBestellDb");
	assertEquals(Arrays.asList("Bestellung 11"), zaehle("BestellDB", "Bestellung"));
	// The 11 orders share 9 different names.
	assertEquals("9", Arbeitsordner.wert("BestellDB", "select count(distinct name) from bestellung"));
    }

    @Test
    public void buechereiAusDenPostdaten() throws Exception
    {
	// Uses plz() instead of bereit(), so the plz database exists before the Buecherei data is
	// built.
	Arbeitsordner.plz();
	Arbeitsordner.neueJvm("createBuechereiAbi0304", "fillBuechereiAbi0304");
	String db = "Buecherei0304";
	assertEquals(Arrays.asList("Ausleiher 100", "Verlag 100", "Buch 1000"), zaehle(db, "Ausleiher", "Verlag", "Buch"));
	// The 100 borrowers are numbered 400 to 499 without gaps.
	assertEquals("400|499", Arbeitsordner.wert(db, "select min(leserausweis_nr), max(leserausweis_nr) from ausleiher"));
	// Publisher numbers start at 10, so numbers 10 and 11 get the first two generated names.
	assertEquals(Arrays.asList("ABC-Verlag", "ABD-Verlag"), Arbeitsordner.zeilen(db, "select v_name from verlag where verlags_nr < 12 order by verlags_nr"));
	assertEquals("100", Arbeitsordner.wert(db, "select count(distinct v_name) from verlag"));
	// Books refer only to publisher numbers 10 to 109, which is exactly the range of the 100
	// publishers.
	assertEquals("0", Arbeitsordner.wert(db, "select count(*) from buch where verlags_nr < 10 or verlags_nr > 109"));
    }

    @Test
    public void lindauerRegattaMitBootenUndTeilnehmern() throws Exception
    {
	Arbeitsordner.bereit();
	Arbeitsordner.neueJvm("createAbi0506LindauerRegatta", "fillAbi0506LindauerRegatta");
	assertEquals(Arrays.asList("Verein 34", "Boote 6", "Teilnehmer 12"),
		zaehle("LindauerRegatta0506B", "Verein", "Boote", "Teilnehmer"));
	// The join count equals the participant count, so every participant matches one boat and one
	// club.
	assertEquals("12", Arbeitsordner.wert("LindauerRegatta0506B", "select count(*) from teilnehmer t "
		+ "join boote b on b.bootsnr = t.bootsnr join verein v on v.vereinsnr = t.vereinsnr"));
    }
}
