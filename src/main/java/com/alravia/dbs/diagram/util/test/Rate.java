/*
 * Shows a frame with five loan inputs above a table, and pressing the button fills the shared rows
 * array with a monthly repayment schedule that RateTableModel reads back. After each calculation
 * the table is told its data changed, so it re-reads the new rows. The mouse handlers give the
 * table its own column resizing, sharing dragColumn and dragStartX: moving near a column's right
 * edge shows a resize cursor, pressing there records the column, dragging sets its width and
 * releasing ends the drag.
 */
package com.alravia.dbs.diagram.util.test;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Aplicatie pentru a calcula rata unui credit si evolutia ei
 */
public class Rate implements ActionListener, MouseListener, MouseMotionListener {
    private final JFrame frame = new JFrame();
    private final JPanel panel = new JPanel(new GridBagLayout());
    private final GridBagConstraints constraints = new GridBagConstraints();

    private final JTextField principalField = new JTextField(10); // Kredit ( Suma imprumutata )
    private final JTextField interestField = new JTextField(10); // Zinsen ( Dobanda - nu o mai primesti )
    private final JTextField repaymentField = new JTextField(10); //  Tilgung ( Suma care platesti din datorie )
    private final JTextField extraPaymentField = new JTextField(10); // Jahrliche sonder zahlung (Platesti din datorie o data pe an )
    private final JTextField yearsField = new JTextField(10); // Jahre ( Numar ani )
    private final JButton calcButton = new JButton("Rechnen");

    /**
     * The model receives this instance so it can read rows; rows stays null until the first
     * calculation, which keeps the table empty.
     */
    private final RateTableModel model = new RateTableModel(this);
    private final JTable table = new JTable(model);
    /**
     * Each row holds the month label, the payment, the principal paid, the extra payment and the
     * remaining balance.
     */
    Object[][] rows;

    public Rate() {
        principalField.setText("100000");
        interestField.setText("4");
        repaymentField.setText("1");
        extraPaymentField.setText("1000");
        yearsField.setText("12");
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
        // With auto resize off, the preferred width set while dragging is kept instead of being
        // spread across the other columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridy = 0;
        panel.add(new JLabel("Kredit ( Suma imprumutata )"), constraints);
        constraints.gridy = 1;
        panel.add(new JLabel("Zinsen ( Dobanda - nu o mai primesti )"), constraints);
        constraints.gridy = 2;
        panel.add(new JLabel("Tilgung ( Suma care platesti din datorie )"), constraints);
        constraints.gridy = 3;
        panel.add(new JLabel("Jahrliche sonder zalung ( Platesti din datorie o data pe an )"), constraints);
        constraints.gridy = 4;
        panel.add(new JLabel("Jahre ( Numar ani )"), constraints);
        constraints.gridx = 1;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridy = 0;
        panel.add(principalField, constraints);
        constraints.gridy = 1;
        panel.add(interestField, constraints);
        constraints.gridy = 2;
        panel.add(repaymentField, constraints);
        constraints.gridy = 3;
        panel.add(extraPaymentField, constraints);
        constraints.gridy = 4;
        panel.add(yearsField, constraints);
        constraints.gridy = 5;
        panel.add(calcButton, constraints);
        calcButton.addActionListener(this);
        calcButton.setActionCommand("Rechne");
        frame.getContentPane().add(panel, BorderLayout.NORTH);
        frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Non-numeric input makes the parse throw before rows is reassigned, so the table keeps
        // its previous contents.
        double principal = Double.parseDouble(principalField.getText());
        double interest = Double.parseDouble(interestField.getText());
        double repayment = Double.parseDouble(repaymentField.getText());
        double extraPayment = Double.parseDouble(extraPaymentField.getText());
        int years = Integer.parseInt(yearsField.getText());
        // Sized for every month; if the balance reaches zero early the loop stops and the
        // remaining rows stay null, which shows as empty cells.
        rows = new Object[years * 12][5];
        // A fixed monthly payment of (interest + repayment) percent per year on the starting
        // principal, divided over 12 months: 100000 * (4 + 1) / 1200 = 416.67.
        double rate = (principal * (interest + repayment)) / 1200;
        for (int i = 0; principal > 0 && i < (12 * years); i++) {
            // The label is year-month, built with integer arithmetic before the concatenation: i =
            // 13 gives "2-2".
            rows[i][0] = i / 12 + 1 + "-" + ((i % 12) + 1);
            rows[i][1] = new Double(rate);
            //--- tilgung
            double principalPaid = rate - (principal * interest / 1200);
            // The principal paid is the payment minus one month's interest on the current balance:
            // 416.67 - 100000 * 4 / 1200 = 83.33, stored truncated as 83.
            rows[i][2] = new Integer((int) principalPaid);
            //--- rest schult
            principal = principal - principalPaid;
            //--- sonderzahlung
            double extraPaid = (i % 12 == 11 && i > 0) ? extraPayment : 0;
            // The extra payment is taken only when i % 12 == 11, the twelfth month of each year,
            // so the balance drops by another 1000 at month 12.
            principal = principal - extraPaid;
            rows[i][3] = new Integer((int) extraPaid);
            rows[i][4] = new Integer((int) principal);
        }
        // Without this event the table would not re-query the row count or the cell values.
        model.fireTableDataChanged();
    }

    public static void main(String[] args) {
        new Rate();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The return value is not needed here; a press away from any border leaves dragColumn at
        // -1, so a later drag does nothing.
        isNearColumnBorder(e, true);
    }

    /**
     * Adds up the column widths to find each column's right edge and treats a mouse x within 2
     * pixels of it as near. With widths 75 and 75 and x = 151, the second edge at 150 matches, so
     * column 1 is stored with a left edge of 75. The first match wins.
     */
    private boolean isNearColumnBorder(final MouseEvent e, final boolean saveIndex) {
        int width = 0;
        for (int i = 0; i < table.getColumnCount(); i++) {
            width = width + table.getColumnModel().getColumn(i).getWidth();
            if (Math.abs(width - e.getX()) < 2) {
                if (saveIndex) {
                    dragColumn = i;
                    dragStartX = width - table.getColumnModel().getColumn(i).getWidth();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        table.setCursor(Cursor.getDefaultCursor());
        dragColumn = -1;
    }

    /**
     * -1 means no resize is in progress; only a press near a border sets it, and a release clears
     * it.
     */
    private int dragColumn = -1;
    private int dragStartX = 0;

    @Override
    public void mouseDragged(MouseEvent e) {
        if (dragColumn > -1) {
            // The new width is the mouse x minus the column's left edge, so the border follows the
            // pointer: a dragStartX of 75 and x = 200 give a width of 125.
            table.getColumnModel().getColumn(dragColumn).setPreferredWidth(e.getX() - dragStartX);
            table.repaint();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // It passes false so that hovering only changes the cursor and never starts a drag.
        if (isNearColumnBorder(e, false)) {
            table.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        } else {
            table.setCursor(Cursor.getDefaultCursor());
        }
    }
}
