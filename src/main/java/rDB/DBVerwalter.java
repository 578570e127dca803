/*
 * Holds one JDBC connection and one reusable Statement for an HSQLDB database. open first shuts
 * down any previous database, and the query helpers check isOpen before using the statement.
 */
package rDB;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DBVerwalter
{
    private Connection con;
    private Statement stm;

    public DBVerwalter() throws Exception
    {
	// Loads the HSQLDB driver class so DriverManager can resolve jdbc:hsqldb URLs.
	Class.forName("org.hsqldb.jdbcDriver").newInstance();
    }

    public boolean isOpen() throws SQLException
    {
	return con != null && !con.isClosed();
    }

    public Connection getConnection()
    {
	return con;
    }

    /**
     * Returns null instead of throwing when no connection is open.
     */
    public ResultSet execute(String sql) throws SQLException
    {
	if(isOpen())
	{
	    return stm.executeQuery(sql);
	}
	return null;
    }

    public void exe(String sql) throws SQLException
    {
	if(isOpen())
	    stm.execute(sql);
    }

    /**
     * HSQLDB's SHUTDOWN closes the database itself before the connection is closed; nothing
     * happens if nothing was opened or the connection is already closed.
     */
    public void shutdown() throws SQLException
    {
	if(con != null && stm != null)
	{
	    if(con.isClosed())
		return;
	    stm.execute("shutdown;");
	    con.close();
	}
    }

    public void open(String dburl, String user, String password) throws Exception
    {
	shutdown();
	// Cleared first so that if getConnection throws, isOpen reports false.
	con = null;
	stm = null;
	System.out.println(dburl);
	con = DriverManager.getConnection(dburl, user, password);
	con.setAutoCommit(true);
	stm = con.createStatement();
    }
    public void open(String dbName) throws Exception
    {
	// Path is relative to the working directory, e.g. 'schule' gives jdbc:hsqldb:file:./schule.
	open("jdbc:hsqldb:file:./" + dbName, "schueler", "123");
    }

    public ArrayList<String> getTableNames() throws SQLException
    {
	if(!isOpen())
	    return null;

	DatabaseMetaData meta = con.getMetaData();
	ResultSet tabels = meta.getTables(null, null, null, new String[] { "TABLE" });

	ArrayList<String> erg = new ArrayList<String>();

	while(tabels.next())
	{
	    String tableName = tabels.getString("TABLE_NAME");
	    erg.add(tableName);
	}

	return erg;
    }

    public boolean existsTable(String table) throws SQLException
    {
	if(!isOpen())
	    return false;
	// Upper-cased because HSQLDB stores unquoted names in upper case, so 'kunden' matches KUNDEN.
	return getTableNames().contains(table.toUpperCase());
    }
    
    /**
     * Needs an open connection because it uses stm directly; creates SCHUELER only if absent, then
     * grants SELECT on each existing table.
     */
    public void createUserSchueler() throws Exception
    {
	if(!stm.executeQuery("SELECT user FROM information_schema.system_users where user='SCHUELER';").next()) 
	stm.execute("CREATE USER schueler PASSWORD '123';");
	
	ArrayList<String> tables = getTableNames();
	for(int i = 0; i < tables.size(); i++)
	{
	    String table = tables.get(i);
	    stm.execute("Grant Select on " + table + " to schueler;");	    
	}
    }
}
