/*
 * Opens the application window once for the whole class and drives its Swing components from the
 * test thread, reading back what they show. The fixture builds the cd and PLZ databases, appends
 * two lines to dbs.txt, runs DBMain.main and picks the DBMain frame. The tests then find
 * components by walking the component tree with alle, click on the event thread with klick, and
 * close any JOptionPane the click opens to read its message. All tests share one window and one
 * RSqlPanel, so the chosen database carries over between tests, and tests that read the header or
 * run SQL pick a database with waehle first.
 */
package rDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.BeforeClass;
import org.junit.Test;

/** The window as DBMain.main builds it, under Xvfb. */
public class DBMainTest
{
    private static DBMain fenster;
    private static RSqlPanel sqlPanel;

    @BeforeClass
    public static void fensterOeffnen() throws Exception
    {
	// Both calls run at most once per JVM, so other test classes in the same JVM reuse the
	// databases instead of rebuilding them.
	Arbeitsordner.cddb();
	Arbeitsordner.plzDB();
	// Neither appended line is among the ten entries that menueListetDbsTxtUndWechselt expects, so
	// lines like these must not turn into menu items.
	Files.write(Paths.get("dbs.txt"), Arrays.asList("kaputt", "a$b$c$d$e"), StandardOpenOption.APPEND);
	DBMain.main(new String[0]);
	// If several DBMain frames exist, the last one returned is kept.
	for(Frame f : Frame.getFrames())
	    if(f instanceof DBMain)
		fenster = (DBMain)f;
	sqlPanel = alle(fenster, RSqlPanel.class).get(0);
    }

    /**
     * Walks the tree depth-first and adds a parent before its children, which come in
     * getComponents order. get(0) on the result is therefore the topmost match, and c itself
     * counts when it matches.
     */
    private static <T> List<T> alle(Component c, Class<T> typ)
    {
	List<T> erg = new ArrayList<>();
	if(typ.isInstance(c))
	    erg.add(typ.cast(c));
	if(c instanceof Container)
	    for(Component k : ((Container)c).getComponents())
		erg.addAll(alle(k, typ));
	return erg;
    }

    /**
     * Clicks on the event thread. Returns the message of the dialog that the click opens (and closes
     * it), or null when the click ends without one.
     */
    private static String klick(AbstractButton b) throws Exception
    {
	CountDownLatch fertig = new CountDownLatch(1);
	// invokeLater rather than invokeAndWait, because a modal dialog blocks doClick until it
	// closes, and the test thread has to stay free to find and close it.
	SwingUtilities.invokeLater(() -> {
	    b.doClick();
	    fertig.countDown();
	});
	// Up to 400 rounds of 50 ms, about 20 seconds, before the click counts as hung.
	for(int i = 0; i < 400; i++)
	{
	    if(fertig.await(50, TimeUnit.MILLISECONDS))
		return null;
	    for(Window w : Window.getWindows())
		if(w.isShowing() && !alle(w, JOptionPane.class).isEmpty())
		{
		    String m = String.valueOf(alle(w, JOptionPane.class).get(0).getMessage());
		    // Disposing the dialog lets the blocked doClick return, so the latch is expected to
		    // drop soon afterwards.
		    SwingUtilities.invokeAndWait(w::dispose);
		    assertTrue(fertig.await(20, TimeUnit.SECONDS));
		    return m;
		}
	}
	// fail throws, so the return only satisfies the compiler.
	fail("the click did not end");
	return null;
    }

    /**
     * Clicks every item in the first menu whose text matches and expects no dialog. An unknown
     * name clicks nothing and passes silently.
     */
    private static void waehle(String anzeige) throws Exception
    {
	JMenu m = fenster.getJMenuBar().getMenu(0);
	for(int i = 0; i < m.getItemCount(); i++)
	    if(m.getItem(i).getText().equals(anzeige))
		assertNull(klick(m.getItem(i)));
    }

    private static String kopf() throws Exception
    {
	return alle(fenster, JEditorPane.class).get(0).getText();
    }

    /**
     * Returns the message of the dialog opened by "ausführen", null when no dialog opens, and null
     * when the panel has no such button.
     */
    private static String sql(RSqlPanel panel, String text) throws Exception
    {
	SwingUtilities.invokeAndWait(() -> alle(panel, JTextArea.class).get(0).setText(text));
	for(JButton b : alle(panel, JButton.class))
	    if(b.getText().equals("ausführen"))
		return klick(b);
	return null;
    }

    @Test
    public void menueListetDbsTxtUndWechselt() throws Exception
    {
	JMenu m = fenster.getJMenuBar().getMenu(0);
	assertEquals("Datenbank", m.getText());
	List<String> eintraege = new ArrayList<>();
	for(int i = 0; i < m.getItemCount(); i++)
	    eintraege.add(m.getItem(i).getText());
	assertEquals(Arrays.asList("cddb", "TennisTrainig0607A", "Kleintierpraxis0607B", "Reisevermittler0506A", "BestellDB",
		"LindauerRegatta0506B", "Bestellung", "Buecherei0304", "PLZ", "Bibo_k"), eintraege);
	waehle("cddb");
	// The header must lose AUFCD after switching to PLZ, which shows the header is replaced rather
	// than extended.
	assertTrue(kopf().contains("AUFCD"));
	waehle("PLZ");
	assertTrue(kopf().contains("ORTE"));
	assertFalse(kopf().contains("AUFCD"));
    }

    @Test
    public void kopfZeigtFremdschluesselUndNeueTabelle() throws Exception
    {
	waehle("cddb");
	assertTrue(kopf().contains("CD.CDID"));
	waehle("PLZ");
	assertFalse(kopf().contains("NEUTAB"));
	// NEUTAB goes into the PLZ database and stays there for the rest of the JVM.
	sql(sqlPanel, "CREATE TABLE NEUTAB(ID INT)");
	JTabbedPane tabs = alle(fenster, JTabbedPane.class).get(0);
	// Switching to the second tab and back is what makes the header pick up the new table here.
	SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
	SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
	assertTrue(kopf().contains("NEUTAB"));
    }

    @Test
    public void gitterFormZeigtJeTabelleEinGitter() throws Exception
    {
	// Uses its own connection and builds the panel directly, without the window. Titles are sorted
	// because the test does not fix the order of the panels.
	DBVerwalter v = new DBVerwalter();
	v.open("jdbc:hsqldb:file:./testtmp/cddb", "sa", "");
	RTableHeaderPanel p = new RTableHeaderPanel(v);
	List<String> titel = new ArrayList<>();
	for(JPanel t : alle(p, JPanel.class))
	    if(t.getBorder() instanceof TitledBorder)
	    {
		titel.add(((TitledBorder)t.getBorder()).getTitle());
		if(titel.get(titel.size() - 1).equals("Tabelle: CD"))
		    assertEquals("CDID_", alle(t, JTable.class).get(0).getColumnName(1));
	    }
	titel.sort(null);
	assertEquals(Arrays.asList("Tabelle: AUFCD", "Tabelle: CD", "Tabelle: INTERPRET", "Tabelle: LIED", "Tabelle: VON"), titel);
    }

    @Test
    public void kopfPanelAuchNachShutdownDerDB() throws Exception
    {
	DBVerwalter v = new DBVerwalter();
	v.open("jdbc:hsqldb:file:./testtmp/weg", "sa", "");
	// The database is already shut down when the panel is built, and the factory method must still
	// produce a header that mentions HSQLDB.
	v.exe("SHUTDOWN");
	RTableHeaderPanel p = RTableHeaderPanel.getRTableHeaderPanel(v);
	assertTrue(alle(p, JEditorPane.class).get(0).getText().contains("HSQLDB"));
    }

    @Test
    public void sqlReiterZeigtZeilenOderFehler() throws Exception
    {
	waehle("cddb");
	JTable t = alle(sqlPanel, JTable.class).get(0);
	assertNull(sql(sqlPanel, "select cdid, titel from cd order by cdid"));
	assertEquals(Arrays.asList("CDID", "TITEL"), Arrays.asList(t.getColumnName(0), t.getColumnName(1)));
	assertEquals(8, t.getRowCount());
	// The cell holds the String "0", not a number.
	assertEquals("0", t.getValueAt(0, 0));
	JCheckBox tabellenNamen = alle(sqlPanel, JCheckBox.class).get(0);
	SwingUtilities.invokeAndWait(() -> tabellenNamen.setSelected(true));
	assertNull(sql(sqlPanel, "select cdid from cd"));
	// The header stays CD.CDID after the box is cleared, so the checkbox only takes effect when
	// the next query runs.
	SwingUtilities.invokeAndWait(() -> tabellenNamen.setSelected(false));
	assertEquals("CD.CDID", t.getColumnName(0));

	assertTrue(sql(sqlPanel, "delete from cd where cdid < 0").contains("Es ist ein Fehler aufgetreten"));
	// A panel on a DBVerwalter that was never opened must answer with a dialog instead of a table.
	RSqlPanel ohneDB = new RSqlPanel(new DBVerwalter());
	assertTrue(sql(ohneDB, "select * from cd").contains("Keine Datenbank geöffnet!"));
    }

    private static void schrift(int groesse, String knopf) throws Exception
    {
	// Clicks the first item of the second menu without waiting, since the font dialog is modal. It
	// then polls up to 400 times at 50 ms for a showing FontDialog, picks the size and presses the
	// named button in one event-thread step, and waits for the click to return.
	AbstractButton fontSize = fenster.getJMenuBar().getMenu(1).getItem(0);
	CountDownLatch fertig = new CountDownLatch(1);
	SwingUtilities.invokeLater(() -> {
	    fontSize.doClick();
	    fertig.countDown();
	});
	FontDialog d = null;
	for(int i = 0; i < 400 && d == null; i++)
	{
	    Thread.sleep(50);
	    for(Window w : Window.getWindows())
		if(w instanceof FontDialog && w.isShowing())
		    d = (FontDialog)w;
	}
	// Copied into an effectively final local so the lambda can use it.
	FontDialog dialog = d;
	SwingUtilities.invokeAndWait(() -> {
	    alle(dialog, JList.class).get(0).setSelectedValue(groesse, false);
	    for(JButton b : alle(dialog, JButton.class))
		if(b.getText().equals(knopf))
		    b.doClick();
	});
	assertTrue(fertig.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void schriftGroesseMitOkNichtMitCancel() throws Exception
    {
	JTextArea text = alle(sqlPanel, JTextArea.class).get(0);
	schrift(20, "ok");
	assertEquals(20, text.getFont().getSize());
	// Cancel with 40 must leave the size that ok set before.
	schrift(40, "cancel");
	assertEquals(20, text.getFont().getSize());
    }
}
