/*
 * Generates German-style test data. The constructor opens ./testtmp/plz and counts the rows of
 * orte2, a table that createPlzOrtVorwahlArray builds from BRDorte. getAdress picks a random row,
 * and getPersonAdress adds names, e-mail and street. Names rotate through fixed lists, and the
 * other helpers make dates, street names, numbered labels and base-26 letter counters.
 */
package rDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Random;

public class Provider
{
    // random data
    private int ortCount;
    private DBVerwalter verwalter;
    private Connection con;
    private Statement stm;
    private Random rand = new Random();
    private DecimalFormat df = new DecimalFormat("00");
    private int sillyCount = 1;
    private int vornameCount = -1;
    private int nachnameCount = -1;

    public Provider() throws Exception
    {
	verwalter = new DBVerwalter();
	verwalter.open("jdbc:hsqldb:file:./testtmp/plz", "sa", "");
	con = verwalter.getConnection();
	stm = con.createStatement();

	ResultSet r = stm.executeQuery("Select count(*) from orte2;");
	r.next();
	ortCount = r.getInt(1);

    }

    /**
     * 0 -> plz 1 -> ort 2 -> vorwahl
     */
    public String[] getAdress() throws Exception
    {

	// id is in 0..ortCount-1 and is matched against the identity column directly.
	int id = (int) (Math.random() * ortCount);
	ResultSet r = stm
		.executeQuery("Select plz, ort, vorwahl from orte2 where id="
			+ id + ";");
	r.next();
	// Phone is the area code, '/555-' and a number from 1000 to 1999.
	String[] erg = { r.getString(1), r.getString(2),
		r.getString(3) + "/555-" + (rand.nextInt(1000) + 1000) };

	return erg;
    }

    /**
     * 0 -> plz 1 -> ort 2 -> vorwahl 3 -> telefon 4 -> email 5 -> vorname 6 ->
     * nachname 7 -> strasse + hausnummer
     */
    public String[] getPersonAdress() throws Exception
    {
	String[] erg = new String[8];
	// Slots 0 to 2 must come first, because slot 3 is slot 2's phone with '1' appended.
	System.arraycopy(getAdress(), 0, erg, 0, 3);
	erg[3] = erg[2] + "1";
	erg[5] = getRandomBoyName();
	erg[6] = getRandomLastName();
	erg[4] = erg[5] + "." + erg[6] + "@notReal.non";
	erg[7] = getStrasse();
	return erg;
    }

    /**
     * 
     * @return format: dd.mm.yyyy
     */
    public String getDate(int jahr)
    {
	// February always has 28 days; the day is 1 to the month's length and zero-padded, e.g. month
	// 3 day 7 gives '07.03.' and the year.
	int[] maxd = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	int mon = rand.nextInt(12) + 1;
	int tag = rand.nextInt(maxd[mon - 1]) + 1;
	return df.format(tag) + "." + df.format(mon) + "." + jahr;
    }

    public String getStrasse()
    {
	String[] streets = { "Garten", "Sonnen", "Dings", "Blumen", "Schiller",
		"Ghoete", "Ghost", "Mauer", "Jahn", "Haupt", "Fu\u00df", "Eck" };
	String street = streets[rand.nextInt(streets.length)];
	if(rand.nextInt(2) == 0)
	    street += "weg";
	else
	    street += "str.";
	street += " " + (rand.nextInt(200)+1);// 1 .. 200

	return street;
    }

    public String numberThis(String prefix)
    {
	// Starts at 1 and is shared by all prefixes, so 'A' then 'B' gives 'A1', 'B2'.
	return prefix + (sillyCount++);
    }

    /**
     * Reads upper-case letters as base 26 with 'A' = 0: 'BA' gives 1 * 26 + 0 = 26.
     */
    public int stringToCounter(String s)
    {
	int erg = 0;
	for(int i = 0; i < s.length(); i++)
	{
	    erg *= 26;
	    erg += s.charAt(i) - 'A';
	}

	return erg;
    }

    /**
     * Inverse of stringToCounter: 26 gives 'BA', and padding with 'A' (zero) keeps the value, so
     * (1, 3) gives 'AAB'. Negative input is made positive.
     */
    public String counterToString(int i, int minlen)
    {
	if(i < 0)
	    i = -i;
	String erg = "";
	do
	{
	    int rest = i % 26;
	    erg = (char) ('A' + rest) + erg;
	    i /= 26;
	}
	while(i > 0);

	while(erg.length() < minlen)
	    erg = "A" + erg;

	return erg;
    }

    protected void finalize() throws Throwable
    {
	System.out.println("finalize Provider!");
	stm.execute("shutdown;");
	con.close();
	super.finalize();
    }

    public static void createPlzOrtVorwahlArray() throws Exception
    {
	DBVerwalter verwalter = new DBVerwalter();

	verwalter.open("jdbc:hsqldb:file:./dbData/PLZ", "sa", "");

	Connection con = verwalter.getConnection();

	Statement stm = con.createStatement();

	// ID is an identity column, so each insert gets its id automatically.
	String ct = "Create Table orte2( ID identity, plz varchar(11), ort varchar(50), vorwahl varchar(12) );";
	stm.execute(ct);

	ResultSet r = stm
		.executeQuery("select ort, plz, vorwahl from BRDorte;");
	while(r.next())
	{

	    String ort = r.getString("ort");
	    String plz = r.getString("plz");
	    String vor = r.getString("vorwahl");

	    PreparedStatement p = con
		    .prepareStatement("insert into orte2(plz,ort,vorwahl) VALUES(?,?,?);");

	    p.setString(1, plz);
	    p.setString(2, ort);
	    p.setString(3, vor);

	    p.execute();

	}
	stm.execute("shutdown;");

	con.close();
    }

    public String getRandomBoyName()
    {
	// Starts at -1, so the first call returns index 0. With 54 first names and 9 last names drawn
	// once each per person, as in getPersonAdress, the pairs repeat every 54 persons.
	vornameCount = (vornameCount + 1) % boysNames.length;

	return boysNames[vornameCount];
    }

    public String getRandomLastName()
    {
	nachnameCount = (nachnameCount + 1) % lastNames.length;

	return lastNames[nachnameCount];
    }
    
    private static final String[] boysNames =
    { "Alexander", "Andreas", "Benjamin", "Bernd", "Christian", "Daniel",
	    "David", "Dennis", "Dieter", "Dirk", "Dominik", "Eric", "Felix",
	    "Florian", "Frank", "Jan", "Jens", "Jonas", "J\u00f6rg", "J\u00fcrgen",
	    "Kevin", "Klaus", "Leon", "Lukas", "Marcel", "Marco", "Mario",
	    "Markus", "Martin", "Matthias", "Max", "Maximilian", "Michael",
	    "Mike", "Niklas", "Patrick", "Paul", "Peter", "Philipp", "Ralph",
	    "Ren\u00e9", "Robert", "Sebastian", "Stephan", "Steffen", "Sven",
	    "Thomas", "Thorsten", "Tim", "Tobias", "Tom", "Ulrich", "Uwe",
	    "Wolfgang" };
    
    private static final String[] lastNames =
    { "Welch", "Lempel", "Prim", "Edmond", "Fulkerson", "Ford", "Turing",
	    "Rabin", "Karp" };

}
