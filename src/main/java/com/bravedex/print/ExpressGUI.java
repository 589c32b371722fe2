/*
 * Builds the Swing window that lists shipments, filters them through the DAO and prints the label
 * of the selected one. All handlers share the static model and table: a query or refresh swaps
 * tableModel.shippings and reselects row 0, and the print button reads its row from that same
 * list. Printing fetches a Base64 label, strips escaped newlines, decodes it as UTF-8 and hands it
 * to ExpressPrint. Only when printing succeeds does it mark the shipment printed and reload the
 * list. Express 4 prints one label, and express 5 prints one label per comma-separated waybill
 * number.
 */
package com.bravedex.print;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.apache.commons.codec.binary.Base64;

public class ExpressGUI {

	/**
	 * One shared model and table; every handler replaces tableModel.shippings in place.
	 */
	static ExpressTableModel tableModel = new ExpressTableModel();
	static JTable t = new JTable(tableModel);
	
	public static void main(String[] args) {
		
        final JFrame f= new JFrame("国外物流打印客户端");
        f.setSize(800, 500);
        f.setLocation(200, 200);
        f.setLayout(new BorderLayout());   
        
        t.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Preselects the first row so printing works without a click.
        t.getSelectionModel().setSelectionInterval(0, 0);
        
        JPanel p=new JPanel();
        final JLabel codeLabel = new JLabel("物流单号:");
        final JTextField codeName = new JTextField();
        JLabel expressLabel = new JLabel("快递公司：");
        // The first choice matches neither express branch in the DAO, so it sends no express
        // filter.
        final JComboBox expressName = new JComboBox(new String[]{"全部","UPS","DHL"});
        JLabel statusLabel = new JLabel("打印状态：");
        final JComboBox statusName = new JComboBox(new String[]{"未打印","已打印"});
        JLabel dateLabel = new JLabel("发货日期:");
        // The date filter defaults to today, in the yyyy-MM-dd form the DAO passes on as shipdate.
        final JTextField dateName = new JTextField(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        final JButton bSelect=new JButton("查询"); 
        JButton bRefresh = new JButton("刷新");
        
        codeName.setPreferredSize(new Dimension(100, 30));
        expressName.setPreferredSize(new Dimension(80, 30));
        statusName.setPreferredSize(new Dimension(80, 30));
        dateName.setPreferredSize(new Dimension(80, 30));
        
        p.add(codeLabel);
        p.add(codeName);
        p.add(expressLabel);
        p.add(expressName);
        p.add(statusLabel);
        p.add(statusName);
        p.add(dateLabel);
        p.add(dateName);
        p.add(bSelect);
        p.add(bRefresh);
        f.add(p,BorderLayout.NORTH);
        
        JPanel pOperation = new JPanel();
        final JButton bPrint = new JButton("打印");
        pOperation.add(bPrint);
        
        bSelect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				t.updateUI();
				// updateUI runs before the list is swapped; the table reads the new list when it
				// next paints. An empty result leaves the old selection index in place, which the
				// print handler checks.
				tableModel.shippings = new ExpressDAO().list(codeName.getText(),(String) expressName.getSelectedItem(),(String) statusName.getSelectedItem(),dateName.getText());
				if(!tableModel.shippings.isEmpty()){
					t.getSelectionModel().setSelectionInterval(0, 0);
				}
			}
		});
        
        bPrint.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				int index=t.getSelectedRow();
                // An empty table keeps the preselected or last selected index, past the list's end.
                if(-1==index || index>=tableModel.shippings.size()) {
                    JOptionPane.showMessageDialog(f, "打印前需要先选中一行");
                    return;
                }
                // Only the first answer, value 0, continues. Any other button or closing the
                // dialog returns without printing.
                int i = JOptionPane.showConfirmDialog(f,"确认要打印选中的物流单？");
				
                if(0!=i)
                    return;
                
                Shipping shipping = tableModel.shippings.get(index);
                // Express 4 fetches one label by shipment id, and express 5 may fetch several. Any
                // other express value does nothing at all.
                if(shipping.getExpress() == 4){
                	String epl = ExpressDAO.epl(shipping.getId());
                	// Removes literal backslash-n pairs the API leaves in the Base64 text, which
                	// would break decoding; a label that could not be fetched stays null and fails
                	// in the decoding below.
                	if(epl!=null&&epl.contains("\\n")){
        				epl = epl.replace("\\n", "");
                	}
					try {
						Base64 base64 = new Base64();
						String zpl = new String(base64.decode(epl), "UTF-8");
						// The shipment is marked printed only after the job was submitted. The
						// reload that follows is the unfiltered list, so any query filters are
						// dropped from the view.
						if (ExpressPrint.print(zpl,shipping.getExpress())) {
							ExpressDAO.eplUpdate(shipping.getId());
							t.updateUI();
							tableModel.shippings = new ExpressDAO().list();
							if(!tableModel.shippings.isEmpty()){
								t.getSelectionModel().setSelectionInterval(0, 0);
							}
						} else {
							JOptionPane.showMessageDialog(null, "打印失败！");
						}// 打印
					} catch (Exception e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(null, "打印失败！");
					}
                }else if(shipping.getExpress() == 5){
                	
                	// several waybill numbers: one label per number
                	String wlDan = shipping.getWaybillno();
        			// For example, 'A,B' sends two label requests, each carrying one waybill
        			// number.
        			if(wlDan.contains(",")){
        				String[] wlDans = wlDan.split(",");
        				boolean printed = true;
        				for (String danhao : wlDans) {
        					String epl = ExpressDAO.epl(shipping.getId(),danhao);
        					if(epl!=null&&epl.contains("\\n")){
        	    				epl = epl.replace("\\n", "");
                	    	}
							try {
								Base64 base64 = new Base64();
								String zpl = new String(base64.decode(epl), "UTF-8");
								// A failed label does not stop the loop, but keeps the shipment
								// unprinted.
								printed &= ExpressPrint.print(zpl, shipping.getExpress());
								// 打印
							} catch (Exception e1) {
								printed = false;
								e1.printStackTrace();
							}
						}
        				// The whole shipment is marked printed after the loop only when every label
        				// was submitted.
        				if(!printed){
        					JOptionPane.showMessageDialog(null, "打印失败！");
        					return;
        				}
        				// This reload is also unfiltered, the same as after a single-label print.
        				ExpressDAO.eplUpdate(shipping.getId());
        				t.updateUI();
    					tableModel.shippings = new ExpressDAO().list();
    					if(!tableModel.shippings.isEmpty()){
    						t.getSelectionModel().setSelectionInterval(0, 0);
    					}
        				return;
        			}
					// A UPS shipment with a single waybill number uses the id-only label request,
					// as the DHL path does.
					String epl = ExpressDAO.epl(shipping.getId());
					
					if(epl!=null&&epl.contains("\\n")){
	    				epl = epl.replace("\\n", "");
        	    	}
					
					try {
						Base64 base64 = new Base64();
						String zpl = new String(base64.decode(epl), "UTF-8");
						if (ExpressPrint.print(zpl,shipping.getExpress())) {
							ExpressDAO.eplUpdate(shipping.getId());
							t.updateUI();
							tableModel.shippings = new ExpressDAO().list();
							if(!tableModel.shippings.isEmpty()){
								t.getSelectionModel().setSelectionInterval(0, 0);
							}
						} else {
							JOptionPane.showMessageDialog(null, "打印失败！");
						}// 打印
					} catch (Exception e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(null, "打印失败！");
					}
				}
			}
		});
        
        bRefresh.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		updateTable();
        	}
        });
        
        JScrollPane sp= new JScrollPane(t);
        
        f.add(sp, BorderLayout.CENTER);
        
        f.add(pOperation,BorderLayout.SOUTH);
        
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);
	}
	
	/**
	 * The refresh button calls this. It reloads the unfiltered list and reselects the first row
	 * when there are any rows.
	 */
	public static void updateTable() {
		t.updateUI();
		tableModel.shippings = new ExpressDAO().list();
		if(!tableModel.shippings.isEmpty()){
			t.getSelectionModel().setSelectionInterval(0, 0);
		}
	}
	
	/**
	 * Shows an error dialog and moves focus back to the field when its text is empty. Returns
	 * whether input may proceed.
	 */
	private static boolean checkEmpty(JTextField tf, String msg) {
		String value = tf.getText();
		if (value.length() == 0){
			JOptionPane.showMessageDialog(null, msg + " 不能为空");
			tf.grabFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Works like checkEmpty and also requires the text to parse as an int. So '12' passes, while
	 * '1.5' or a value beyond int range fails.
	 */
	private static boolean checkNumber(JTextField tf, String msg) {
		String value = tf.getText();
		if(value.length() == 0) {
			JOptionPane.showMessageDialog(null,msg + " 不能为空");
			tf.grabFocus();
			return false;
		}
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, msg + " 只能是整数");
			tf.grabFocus();
			return false;
		}
		return true;
	}
}
