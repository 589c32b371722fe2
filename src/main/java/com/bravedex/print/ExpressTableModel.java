/*
 * Shows the current shipment list as a read-only, five-column Swing table. The list is loaded from
 * the DAO at construction and replaced by the GUI handlers. Row counts and cell values are always
 * read from whichever list is current.
 */
package com.bravedex.print;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ExpressTableModel  extends AbstractTableModel {
	
    public ExpressTableModel(){
    	shippings = new ExpressDAO().list();
    }
     
    String columnNames[] = new String[] { "物流单号","用户名","运单号","发货日期","快递公司" };
    /**
     * This is public so that handlers can replace it. It must not be null, because getRowCount
     * calls size() on it.
     */
    public List<Shipping> shippings;
     
    @Override 
    public int getRowCount() { return shippings.size(); }
  
    @Override 
    public int getColumnCount() { return columnNames.length;}
  
    @Override
    public String getColumnName(int columnIndex) {return columnNames[columnIndex];}
  
    @Override 
    public boolean isCellEditable(int rowIndex, int columnIndex) {return false;}
  
    @Override 
    public Object getValueAt(int rowIndex, int columnIndex) {
    	Shipping shipping = shippings.get(rowIndex);
        if (0 == columnIndex) {
            return shipping.getCode();
        } else if (1 == columnIndex) {
            return shipping.getOrderPrefix();
        } else if (2 == columnIndex) {
            return shipping.getWaybillno();
        } else if (3 == columnIndex) {
            // The ship date is formatted as year-month-day on every call.
            return new SimpleDateFormat("yyyy-MM-dd").format(shipping.getShipdate());
        } else if (4 == columnIndex) {
            return shipping.getExpressName();
        }
        return null;
    }
}
