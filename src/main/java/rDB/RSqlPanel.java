/*
 * Lets the user type SQL and run it through the shared DBVerwalter. Each run swaps in a fresh
 * table model, fills its columns from the result metadata and its rows as strings, shows the query
 * time and sizes the columns to their content. Fonts come from Helper, and setFontsize updates the
 * table and the text area together.
 */
package rDB;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RSqlPanel extends JPanel implements ActionListener
{
    private JTextArea jtaSql = new JTextArea("", 5, 30);
    private JCheckBox jcbShowTableName = new JCheckBox(
	    "Tabellennamen anzeigen", false);
    private JLabel jlTime = new JLabel("_");
    private JTable jtResult;
    /**
     * Replaced on every run and by updateContent, so it is always the model the table shows.
     */
    private DefaultTableModel dtm;
    private JButton jbExecute = new JButton("ausführen");
    private DBVerwalter dbVerwalter;

    public RSqlPanel(DBVerwalter dbVerwalter)
    {
	super(new BorderLayout());
	this.dbVerwalter = dbVerwalter;

	jtaSql.setFont(Helper.getFont());
	jtResult = Helper.getFormatedTable();
	dtm = (DefaultTableModel) jtResult.getModel();

	jbExecute.setMnemonic('a');

	JPanel jpOben = new JPanel(new BorderLayout());
	jpOben.add(new JScrollPane(jtaSql), BorderLayout.CENTER);

	JPanel jpUnten = new JPanel(new GridLayout(1, 0));
	jpUnten.add(jcbShowTableName);
	jpUnten.add(jlTime);
	jpOben.add(jpUnten, BorderLayout.SOUTH);

	add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, jpOben, new JScrollPane(
		jtResult)), BorderLayout.CENTER);

	jbExecute.addActionListener(this);
	add(jbExecute, BorderLayout.SOUTH);

    }
    
    public void setFontsize(int size)
    {
	// Shared font is set first, so the table and text area both pick up the new size.
	Helper.setFontSize(size);
	Helper.updateTableFont(jtResult);
	jtaSql.setFont(Helper.getFont());
	repaint();
    }

    public void paint(Graphics g)
    {
	((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
		RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	super.paint(g);
    }

    public void updateContent()
    {
	// Called after another database is opened, so the previous database's results are cleared.
	dtm = new DefaultTableModel();
	jtResult.setModel(dtm);
    }
    
    public void actionPerformed(ActionEvent e)
    {
	if(e.getSource() == jbExecute)
	{
	    String sql = jtaSql.getText();
	    try
	    {
		if(!dbVerwalter.isOpen())
		    throw new RuntimeException("Keine Datenbank geöffnet!");

		// Old results are cleared before the query, so a failing query leaves an empty table.
		dtm = new DefaultTableModel();
		jtResult.setModel(dtm);

		// Times only the query call, not the row fetching; 250 ms shows as '0.25 s'.
		long time = System.currentTimeMillis();

		ResultSet rs = dbVerwalter.execute(sql);

		long time2 = System.currentTimeMillis();
		double td = time2 - time;
		td /= 1000.0;
		jlTime.setText(td + " s");

		ResultSetMetaData meta = rs.getMetaData();

		for(int i = 1; i <= meta.getColumnCount(); i++)
		{

		    // With the checkbox set, a header reads table.column, e.g. 'KUNDEN.NAME'.
		    dtm.addColumn(jcbShowTableName.isSelected() ? meta
			    .getTableName(i) + "." + meta.getColumnLabel(i) : meta.getColumnLabel(i));
		}

		while(rs.next())
		{
		    Vector<String> v = new Vector<String>();
		    for(int i = 1; i <= meta.getColumnCount(); i++)
		    {
			// Double columns go through getDouble, so 3 shows as '3.0'.
			if(meta.getColumnClassName(i).equals(
				Double.class.getCanonicalName())
				&& rs.getString(i) != null) // sonst wird
							    // '0' aus null
			    v.add(rs.getDouble(i) + "");
			else
			    v.add(rs.getString(i));
		    }
		    dtm.addRow(v);
		}
		// Sized after all rows are added, because the widths depend on cell contents.
		sizeColums(jtResult);
	    }
	    catch(Exception ex)
	    {
		JOptionPane.showMessageDialog(this,
			"<html><body><b>Es ist ein Fehler aufgetreten:</b><br>" + ex.getMessage()+"</body></html>");
		ex.printStackTrace();
	    }
	}
    }

    /**
     * Each column gets the widest preferred width of its header and cells plus 5 px; the viewport
     * is then set 100 px high and as wide as the table.
     */
    public static void sizeColums(JTable t)
    {
	for(int x = 0; x < t.getColumnCount(); x++)
	{
	    TableColumnModel cm = t.getColumnModel();
	    TableColumn tc = cm.getColumn(x);
	    int mw = (tc.getHeaderRenderer() != null ? tc.getHeaderRenderer() : t
		    .getTableHeader().getDefaultRenderer())
		    .getTableCellRendererComponent(t, tc.getHeaderValue(),
			    false, false, 0, 0).getPreferredSize().width;
	    for(int y = 0; y < t.getRowCount(); y++)
	    {
		TableCellRenderer tcr = t.getDefaultRenderer(t.getModel()
			.getColumnClass(x));

		Component c = tcr.getTableCellRendererComponent(t, t
			.getValueAt(y, x), false, false, y, x);
		int w = c.getPreferredSize().width;
		if(w > mw)
		    mw = w;
	    }
	    t.getColumnModel().getColumn(x).setPreferredWidth(mw + 5);
	}
	t.setPreferredScrollableViewportSize(new Dimension(t
		.getPreferredSize().width, 100));
    }

}
