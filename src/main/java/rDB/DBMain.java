/*
 * Builds the main window, with a table-header tab and an SQL tab that share one DBVerwalter
 * connection holder. initMenu reads connection entries from dbs.txt in the working directory and
 * makes one menu item per entry. Choosing an item opens that database and refreshes both panels.
 * The settings menu shows the modal FontDialog and passes the chosen size to the SQL panel.
 */
package rDB;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DBMain extends JFrame implements ChangeListener, ActionListener
{
    /**
     * Shared by both panels, so a database opened from the menu is seen by each of them.
     */
    private DBVerwalter verwalter;

    private JTabbedPane tabbedPane = new JTabbedPane();

    private RTableHeaderPanel rTableHeaderPanel;
    private RSqlPanel rSqlPanel;
    private JMenuItem jmiFontSize = new JMenuItem("FontSize",KeyEvent.VK_F);
    /**
     * Entries parsed from dbs.txt, in file order; menu items find their entry here by display
     * text.
     */
    private ArrayList<DBstruct> dbs = new ArrayList<DBstruct>();
    private FontDialog fontDialog = new FontDialog(this);
    public DBMain() throws Exception
    {
	super("RBS-SQL");
	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	verwalter = new DBVerwalter();

	getContentPane().add(tabbedPane);

	// Tab index 0 is this header panel, which is the index stateChanged checks before reloading
	// it.
	tabbedPane.addTab("Tabellen Header", new JScrollPane(rTableHeaderPanel = RTableHeaderPanel.getRTableHeaderPanel(verwalter)));
	tabbedPane.addTab("SQL", rSqlPanel = new RSqlPanel(verwalter));

	tabbedPane.addChangeListener(this);
	setJMenuBar(initMenu());

	pack();
	setVisible(true);

    }

    private JMenuBar initMenu()
    {
	// If the file is missing, a message is shown and the menu gets no database entries; other read
	// errors are dropped, keeping the entries parsed before the failure.
	try(BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("dbs.txt"),"UTF-8")))
	{
	    // each line: display$dburl[$user[$password]]
	    String line;
	    while((line = br.readLine()) != null)
	    {
		// if comment, skip this line
		if(line.trim().startsWith("//"))
		    continue;
		
		// StringTokenizer merges adjacent '$' signs, so an empty middle field vanishes:
		// 'x$url$$pw' gives three tokens and pw is read as the user.
		StringTokenizer st = new StringTokenizer(line, "$");

		// Blank lines (zero tokens), one-token lines and lines with more than four fields are
		// reported on stderr and skipped.
		if(st.countTokens() < 2 || st.countTokens() > 4)
		{
		    System.err.println("Token count: " + st.countTokens());
		    continue;
		}

		String display = st.nextToken().trim();
		String dburl = st.nextToken().trim();
		String user = "";
		if(st.hasMoreTokens())
		    user = st.nextToken().trim();

		String password = "";
		if(st.hasMoreTokens())
		    password = st.nextToken().trim();

		// Argument order follows the DBstruct constructor: url, display, password, user.
		dbs.add(new DBstruct(dburl, display, password, user));
	    }
	}
	catch(FileNotFoundException fnf)
	{
	    JOptionPane.showMessageDialog(this, "Die Konfigurationsdatei 'dbs.txt' konnte nicht gefunden werden.");
	}
	catch(Exception e)
	{
	}


	JMenuBar jmb = new JMenuBar();
	JMenu jmDB = new JMenu("Datenbank");
	jmDB.setMnemonic('D');
	for(int i = 0; i < dbs.size(); i++)
	{
	    DBstruct db = dbs.get(i);
	    JMenuItem jmi = new JMenuItem(db.getDisplay());
	    jmi.addActionListener(this);
	    jmDB.add(jmi);
	    System.out.println(db);
	}

	
	JMenu jmFont = new JMenu("Einstellungen");
	jmFont.setMnemonic('E');
	jmFont.add(jmiFontSize);
	jmiFontSize.addActionListener(this);

	jmb.add(jmDB);
	jmb.add(jmFont);
	return jmb;
    }

    public static void main(String[] args) throws Exception
    {
	new DBMain();
    }

    public void stateChanged(ChangeEvent e)
    {
	if(tabbedPane.getSelectedIndex() == 0)
	    try
	    {
		rTableHeaderPanel.updateContent();
	    }
	    catch(SQLException e1)
	    {
		e1.printStackTrace();
	    }

    }

    public void actionPerformed(ActionEvent e)
    {
	// FontDialog is modal, so setVisible(true) returns only after it closes and the size read next
	// is the user's choice; -1 means none was confirmed.
	if(e.getSource() == jmiFontSize)
	{
	    fontDialog.setVisible(true);	    
	    if(fontDialog.getFontSize() != -1)
		rSqlPanel.setFontsize(fontDialog.getFontSize());
	}
	else
	    if(e.getSource() instanceof JMenuItem)
	    {
		// Any other menu item is a database entry; the first entry with the same display text is
		// opened, so duplicate names all open the first one.
		JMenuItem jmi = (JMenuItem)e.getSource();
		String display = jmi.getText();
		for(int i = 0; i < dbs.size(); i++)
		{
		    DBstruct db = dbs.get(i);
		    if(display.equals(db.getDisplay()))
		    {
			try
			{
			    // Opening replaces the current connection, and both panels are refreshed so they
			    // drop data from the previous database.
			    verwalter.open(db.getDburl(), db.getUser(), db.getPassword());
			    rTableHeaderPanel.updateContent();
			    rSqlPanel.updateContent();

			}
			catch(Exception ex)
			{
			    JOptionPane.showMessageDialog(this, "<html><body><b>Es ist ein Fehler aufgetreten:</b><br>" + ex.getMessage()+"</body></html>");
			    ex.printStackTrace();
			}
			return;
		    }
		}
	    }
    }

    /**
     * toString prints the password as asterisks, so the stdout listing in initMenu does not show
     * it.
     */
    private static class DBstruct
    {
	String display;
	String dburl;
	String user;
	String password;

	public DBstruct(String dburl, String display, String password,
		String user)
	{
	    super();
	    this.dburl = dburl;
	    this.display = display;
	    this.password = password;
	    this.user = user;
	}

	public String getDburl()
	{
	    return dburl;
	}

	public String getDisplay()
	{
	    return display;
	}

	public String getPassword()
	{
	    return password;
	}

	public String getUser()
	{
	    return user;
	}
	
	public String toString()
	{
	    return display +";" + dburl + ";" + user + ";" + "****" +";";
	}

    }
}
