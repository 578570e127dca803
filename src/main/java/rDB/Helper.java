/*
 * Keeps one shared font in a static field and builds JTables that paint text antialiased in that
 * font. Changing the font reaches only tables that are later passed to updateTableFont.
 */
package rDB;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class Helper
{
    private static Font f = new Font("Times New Roman", Font.PLAIN, 30);

    public static JTable getFormatedTable()
    {
	
	JTable jt = new JTable(new DefaultTableModel()){
	    public void paint(Graphics g)
	    {
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paint(g);
	    }
	};
	
	// The replacement header reuses the table's column model, so it stays bound to the same
	// columns.
	jt.setTableHeader(new JTableHeader(jt.getTableHeader().getColumnModel()){
	    public void paint(Graphics g)
	    {
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paint(g);
	    }
	});
	
	 updateTableFont(jt, f);
	
	jt.setDefaultRenderer(String.class, new RCellRederer());

	return jt;
    }

    public static void setFont(Font f)
    {
	Helper.f = f;
    }
    
    public static void setFontSize(int fontsize)
    {
	f = new Font("Times New Roman", Font.PLAIN, fontsize);
    }
    
    public static Font getFont()
    {
	return f;
    }
    
    public static void updateTableFont(JTable jt)
    {
	updateTableFont(jt,f);
    }
    
    public static void updateTableFont(JTable jt, Font f)
    {
	jt.getTableHeader().setFont(Helper.f);
	jt.setFont(Helper.f);
	// Row height is the passed font's size plus 4, e.g. 34 px for the default 30, while header and
	// cells take the shared font.
	jt.setRowHeight(f.getSize() + 4);
    }

}
