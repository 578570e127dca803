/*
 * Shows the structure of the tables that DBVerwalter reports, either as stacked Swing tables or as
 * HTML in an editor pane. The public constructor and init() fill a one-column grid with one titled
 * JTable per table, while getRTableHeaderPanel builds a panel around a single read-only
 * JEditorPane. updateContent() picks the path by whether jep is set, so an instance keeps the form
 * it was built with on every refresh. The HTML path runs toHtml() through getHtmlHeadLine() and
 * addHtmlTable() into getColumns(), which merges JDBC column, primary-key and imported-key
 * metadata into Column objects. All metadata is read through dbVerwalter.getConnection().
 */
package rDB;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

public class RTableHeaderPanel extends JPanel {
    /**
     * Supplies the connection, the open state and the table names; set by both construction paths
     * before any metadata is read.
     */
    private DBVerwalter dbVerwalter;
    /**
     * Set only by getRTableHeaderPanel; updateContent() tests it to choose between the HTML path
     * and init().
     */
    private JEditorPane jep;
    /**
     * Written as the size attribute of every font tag in the generated HTML.
     */
    private static final int fontSize = 18;

    public RTableHeaderPanel(DBVerwalter dbVerwalter) {
        // GridLayout(0, 1) allows any number of rows in one column, so init() stacks one panel per
        // table vertically.
        super(new GridLayout(0, 1));
        this.dbVerwalter = dbVerwalter;
        try {
            init();
        } catch (SQLException e) {
            // The exception is printed and construction goes on, leaving the panel with whatever
            // table panels were added before the failure.
            e.printStackTrace();
        }
    }

    private RTableHeaderPanel() {
        // BorderLayout lets the single scroll pane added by the factory fill the whole panel;
        // dbVerwalter and jep stay unset until the factory assigns them.
        super(new BorderLayout());
    }

    /**
     * Builds the HTML form of the panel: because jep is set here, later updateContent() calls
     * refill it from toHtml() instead of calling init().
     */
    public static RTableHeaderPanel getRTableHeaderPanel(DBVerwalter dbVerwalter) {
        RTableHeaderPanel erg = new RTableHeaderPanel();
        erg.dbVerwalter = dbVerwalter;
        // jep is set before toHtml() runs, so the pane exists even when toHtml() throws.
        erg.add(new JScrollPane(erg.jep = new JEditorPane("text/html", "")));
        try {
            erg.jep.setText(erg.toHtml());

        } catch (Exception e) {
            // Catches any exception, not only SQLException, so a failing metadata read never stops
            // the factory from returning a panel.
            e.printStackTrace();
        }

        erg.jep.setText("<b>Für die hier verwendete HSQLDB gelten folgende Copyright- und Lizenbestimmungen:</b><br>" +
                "COPYRIGHTS AND LICENSES<br>\n" +
                "<br>\n" +
                "<br>\n" +
                "ORIGINAL LICENSE (a.k.a. \"hypersonic_lic.txt\")<br>\n" +
                "<br>\n" +
                "For content, code, and products originally developed by Thomas Mueller and the Hypersonic SQL Group:<br>\n" +
                "<br>\n" +
                "Copyright (c) 1995-2000 by the Hypersonic SQL Group.<br>\n" +
                "All rights reserved.<br>\n" +
                "<br>\n" +
                "Redistribution and use in source and binary forms, with or without<br>\n" +
                "modification, are permitted provided that the following conditions are met:<br>\n" +
                "<br>\n" +
                "Redistributions of source code must retain the above copyright notice, this<br>\n" +
                "list of conditions and the following disclaimer.<br>\n" +
                "<br>\n" +
                "Redistributions in binary form must reproduce the above copyright notice,<br>\n" +
                "this list of conditions and the following disclaimer in the documentation<br>\n" +
                "and/or other materials provided with the distribution.<br>\n" +
                "<br>\n" +
                "Neither the name of the Hypersonic SQL Group nor the names of its<br>\n" +
                "contributors may be used to endorse or promote products derived from this<br>\n" +
                "software without specific prior written permission.<br>\n" +
                "<br>\n" +
                "THIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND CONTRIBUTORS \"AS IS\"<br>\n" +
                "AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE<br>\n" +
                "IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE<br>\n" +
                "ARE DISCLAIMED. IN NO EVENT SHALL THE HYPERSONIC SQL GROUP,<br>\n" +
                "OR CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL,<br>\n" +
                "EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO,<br>\n" +
                "PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES;<br>\n" +
                "LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND<br>\n" +
                "ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT<br>\n" +
                "(INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS<br>\n" +
                "SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.<br>\n" +
                "<br>\n" +
                "This software consists of voluntary contributions made by many individuals on behalf of the<br>\n" +
                "Hypersonic SQL Group.<br>\n" +
                "<br>\n" +
                "For work added by the HSQL Development Group (a.k.a. hsqldb_lic.txt):<br>\n" +
                "<br>\n" +
                "Copyright (c) 2001-2005, The HSQL Development Group<br>\n" +
                "All rights reserved.<br>\n" +
                "<br>\n" +
                "Redistribution and use in source and binary forms, with or without<br>\n" +
                "modification, are permitted provided that the following conditions are met:<br>\n" +
                "<br>\n" +
                "Redistributions of source code must retain the above copyright notice, this<br>\n" +
                "list of conditions and the following disclaimer.<br>\n" +
                "<br>\n" +
                "Redistributions in binary form must reproduce the above copyright notice,<br>\n" +
                "this list of conditions and the following disclaimer in the documentation<br>\n" +
                "and/or other materials provided with the distribution.<br>\n" +
                "<br>\n" +
                "Neither the name of the HSQL Development Group nor the names of its<br>\n" +
                "contributors may be used to endorse or promote products derived from this<br>\n" +
                "software without specific prior written permission.<br>\n" +
                "<br>\n" +
                "THIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND CONTRIBUTORS \"AS IS\"<br>\n" +
                "AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE<br>\n" +
                "IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE<br>\n" +
                "ARE DISCLAIMED. IN NO EVENT SHALL HSQL DEVELOPMENT GROUP, HSQLDB.ORG,<br>\n" +
                "OR CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL,<br>\n" +
                "EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO,<br>\n" +
                "PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES;<br>\n" +
                "LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND<br>\n" +
                "ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT<br>\n" +
                "(INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS<br>\n" +
                "SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.");
        // Editing is switched off for the user; updateContent() still replaces the text through
        // setText().
        erg.jep.setEditable(false);
        return erg;
    }

    /**
     * Returns a list of all primary keys of a table.
     *
     * @param table table
     * @return key column list
     * @throws SQLException SQL exception
     */
    private ArrayList<String> getPrimaryKeys(String table) throws SQLException {
        // Null catalog and schema do not narrow the search, and the table name is matched as
        // given. Any SQLException is printed and the keys read so far are returned, so callers get
        // a possibly empty list rather than an error.
        ArrayList<String> pks = new ArrayList<>();
        try {
            Connection con = dbVerwalter.getConnection();
            DatabaseMetaData meta = con.getMetaData();
            ResultSet pk = meta.getPrimaryKeys(null, null, table);
            while (pk.next()) {
                pks.add(pk.getString("Column_name"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return pks;
    }

    /**
     * Returns the foreign key columns of a table, each followed by the
     * referenced column as "table.column".
     *
     * @param table table
     * @return alternating list of key columns and referenced columns
     * @throws SQLException SQL exception
     */
    private ArrayList<String> getForeignKeys(String table) throws SQLException {
        // The list alternates: each local foreign-key column is followed by its referenced
        // "table.column". For example, a column kunde_id referencing kunde.id adds ["kunde_id",
        // "kunde.id"], and a composite key adds one pair per column. Errors are handled as in
        // getPrimaryKeys.
        ArrayList<String> fks = new ArrayList<>();
        try {
            Connection con = dbVerwalter.getConnection();
            DatabaseMetaData meta = con.getMetaData();
            ResultSet fk = meta.getImportedKeys(null, null, table);
            while (fk.next()) {
                fks.add(fk.getString("FKColumn_name"));
                String pkTable = fk.getString("PKTABLE_NAME");
                String pkName = fk.getString("PKColumn_name");
                fks.add(pkTable + "." + pkName);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fks;
    }

    /**
     * Returns a list of all columns of a table.
     *
     * @param tableName table
     * @return column list
     * @throws SQLException SQL exception
     */
    private ArrayList<Column> getColumns(String tableName) throws SQLException {
        Connection con = dbVerwalter.getConnection();
        DatabaseMetaData meta = con.getMetaData();
        // Unlike getPrimaryKeys and getImportedKeys, getColumns takes a name pattern, so _ and %
        // in a table name act as wildcards here.
        ResultSet cols = meta.getColumns(null, null, tableName, null);
        ArrayList<Column> erg = new ArrayList<>();
        // Both key lists are read once per table, before the loop, and are then only searched.
        ArrayList<String> pks = getPrimaryKeys(tableName);
        ArrayList<String> fks = getForeignKeys(tableName);
        while (cols.next()) {
            String type = cols.getString("TYPE_NAME");
            // Only columnNullable counts as nullable; columnNoNulls and columnNullableUnknown both
            // give false.
            boolean nullable = (cols.getInt("NULLABLE") == DatabaseMetaData.columnNullable);
            String colName = cols.getString("COLUMN_NAME");
            // indexOf returns the first match, so a column appearing in several foreign-key pairs
            // takes the reference of the first pair. With fks = ["kunde_id", "kunde.id"], column
            // kunde_id gives index 0 and ref fks.get(1) = "kunde.id", while a column not in the
            // list gives -1 and ref null.
            int index = fks.indexOf(colName);
            Column c = new Column(fks.contains(colName), pks.contains(colName), colName, nullable, type, index >= 0 ? fks.get(index + 1) : null);
            erg.add(c);
        }
        return erg;
    }

    /**
     * creates the html representation of all tables present in the db,
     * or an empty string if the db is not open
     *
     * @return html code
     * @throws SQLException SQL exception
     */
    private String toHtml() throws SQLException {
        // Returns an empty page when the database is not open, so updateContent() clears the pane
        // instead of reading metadata.
        if (!dbVerwalter.isOpen()) {
            return "";
        }
        String html = "<html><body>";
        ArrayList<String> tables = dbVerwalter.getTableNames();
        // First pass: one compact summary line per table. A double rule then separates these lines
        // from the detail blocks of the second pass.
        for (int i = 0; i < tables.size(); i++) {
            html += getHtmlHeadLine(tables.get(i));
        }
        html += "<hr><hr>";
        // Each detail block repeats the table's summary line, so getColumns runs three times per
        // table over the whole page.
        for (int i = 0; i < tables.size(); i++) {
            String s = tables.get(i);
            html += addHtmlTable(s);
            html += "<hr>";
        }
        html += "</body></html>";
        return html;
    }

    /**
     * Returns a html inline representation of the given table (ex: name(id, vorname, nachname)).
     *
     * @param table table
     * @return html code
     * @throws SQLException SQL exception
     */
    private String getHtmlHeadLine(String table) throws SQLException {
        ArrayList<Column> cols = getColumns(table);
        // Each column gets its own cell in a one-row table, so names line up between the
        // parentheses.
        String line = "<table>" +
                "<tr><td><font size=" + RTableHeaderPanel.fontSize + ">" + table + "(</font></td>";
        for (int i = 0; i < cols.size(); i++) {
            Column c = cols.get(i);
            // Foreign-key columns are coloured red; the colour attribute is omitted for other
            // columns.
            line += "<td ><font size=" + RTableHeaderPanel.fontSize + " " + (c.isFK() ? "color=red" : "") + ">";
            if (c.isPK()) line += "<u>";
            line += c.getName();
            // The comma is written before the closing </u>, so a primary-key column that is not
            // last has its comma underlined too. For kunde with columns id (PK) and name the row
            // reads kunde( id, name ), with "id, " underlined.
            if (i < cols.size() - 1) line += ", ";
            if (c.isPK()) line += "</u>";
            line += "</font></td>";
        }
        line += "<td><font size=" + RTableHeaderPanel.fontSize + ">)</font></td></tr></table>";
        return line;
    }

    /**
     * Returns the html head line followed by a html table of the given table
     *
     * @param table table
     * @return html code
     * @throws SQLException SQL exception
     */
    private String addHtmlTable(String table) throws SQLException {
        ArrayList<Column> cols = getColumns(table);
        // Five columns per row: name, type, a PK mark, the referenced "table.column" for foreign
        // keys, and a nullable mark.
        String html = "<table border=1>";
        html += "<tr><th> <font size=" + RTableHeaderPanel.fontSize + "> Name </font> </th> " +
                "<th> <font size=" + RTableHeaderPanel.fontSize + "> Typ </font> </th> " +
                "<th> <font size=" + RTableHeaderPanel.fontSize + "> PK </font> </th> " +
                "<th> <font size=" + RTableHeaderPanel.fontSize + "> FK </font> </th> " +
                "<th> <font size=" + RTableHeaderPanel.fontSize + "> Nullable </font> </th></tr>";
        for (int i = 0; i < cols.size(); i++) {
            html += "<tr>";
            Column c = cols.get(i);
            html += "<td>" +
                    "<font size=" + RTableHeaderPanel.fontSize + ">" + c.getName() + "</font>" +
                    "</td>" +
                    "<td><font size=" + RTableHeaderPanel.fontSize + ">" + c.getType() + "</font></td>" +
                    "<td><font size=" + RTableHeaderPanel.fontSize + ">" + (c.isPK() ? "X" : "") + "</font></td>" +
                    "<td><font size=" + RTableHeaderPanel.fontSize + ">" + (c.isFK() ? c.getRef() : "") + "</font></td>" +
                    "<td><font size=" + RTableHeaderPanel.fontSize + ">" + (c.isNullable() ? "X" : "") + "</font></td>";
            html += "</tr>\r\n";
        }
        html += "</table>";
        // The summary line from getHtmlHeadLine is prepended, which makes each block
        // self-contained in toHtml()'s second pass.
        return getHtmlHeadLine(table) + "<br>" + html;
    }

    public void init() throws SQLException {
        // Clears earlier panels so that a repeated call from updateContent() replaces the tables
        // instead of appending them.
        removeAll();
        Connection con = dbVerwalter.getConnection();
        DatabaseMetaData meta = con.getMetaData();
        ArrayList<String> tables = dbVerwalter.getTableNames();
        for (int i = 0; i < tables.size(); i++) {
            String tableName = tables.get(i);
            JTable jt = Helper.getFormatedTable();
            // The cast requires Helper.getFormatedTable() to return a table backed by a
            // DefaultTableModel; any other model throws ClassCastException here.
            DefaultTableModel dtm = (DefaultTableModel) jt.getModel();
            ResultSet cols = meta.getColumns(null, null, tableName, null);
            ResultSet fk = meta.getImportedKeys(null, null, tableName);
            ArrayList<String> fks = new ArrayList<>();
            while (fk.next()) {
                String pkTable = fk.getString("PKTABLE_NAME");
                String pkName = fk.getString("PKColumn_name");
                String fkTable = fk.getString("FKTABLE_NAME");
                String fkName = fk.getString("FKColumn_name");
                fks.add(fkName);
                System.out.println(fkTable + "." + fkName + " -> " + pkTable + "." + pkName);
            }
            // Primary keys are read separately through getPrimaryKeys, which prints and swallows
            // its own errors.
            ArrayList<String> pks = getPrimaryKeys(tableName);
            // The model is transposed: this first column carries the row labels "Typ: " and "Null:
            // ", and each database column is then added as one table column with two rows.
            dtm.addColumn("", new Object[]{"Typ: ", "Null: "});
            while (cols.next()) {
                String type = cols.getString("TYPE_NAME");
                boolean nullable = (cols.getInt("NULLABLE") == DatabaseMetaData.columnNullable);
                String colName = cols.getString("COLUMN_NAME");
                // Row values for the new model column: the type goes to row 0 and JA or NEIN to
                // row 1, matching the label order set above.
                Vector<String> v = new Vector<>(3);
                v.add(type);
                v.add(nullable ? "JA" : "NEIN");
                // A primary-key column is marked only by a trailing underscore in its header,
                // since this view has no other key column.
                if (pks.contains(colName)) colName += "_";
                dtm.addColumn(colName, v);
            }
            // The small preferred viewport keeps each table short in the grid; wider tables scroll
            // inside their own scroll pane.
            jt.setPreferredScrollableViewportSize(new Dimension(200, 60));
            JPanel p = new JPanel(new BorderLayout());
            p.add(new JScrollPane(jt));
            // The titled border names the table, using the font from Helper.getFont().
            p.setBorder(BorderFactory.createTitledBorder(null, "Tabelle: " + tableName, TitledBorder.LEFT, TitledBorder.TOP, Helper.getFont()));
            this.add(p);
        }
    }

    public void updateContent() throws SQLException {
        // For the HTML form the page is regenerated and the caret set to 0, which scrolls the view
        // back to the top after the text is replaced.
        if (jep != null) {
            jep.setText(this.toHtml());
            jep.setCaretPosition(0);
        } else init();
    }

    /**
     * One value per database column, built only in getColumns and read by the HTML methods; ref is
     * null unless the column is a foreign key.
     */
    private static class Column {
        private String type, name;
        private boolean nullable, isPK, isFK;
        private String ref;

        public Column(boolean FK, boolean PK, String name, boolean nullable, String type, String ref) {
            this.isFK = FK;
            this.isPK = PK;
            this.name = name;
            this.nullable = nullable;
            this.type = type;
            this.ref = ref;
        }

        /**
         * Returns the referenced column as "table.column", or null for a column that is not a
         * foreign key.
         */
        public String getRef() {
            return ref;
        }

        public boolean isFK() {
            return isFK;
        }

        public boolean isPK() {
            return isPK;
        }

        public String getName() {
            return name;
        }

        public boolean isNullable() {
            return nullable;
        }

        public String getType() {
            return type;
        }
    }
}
