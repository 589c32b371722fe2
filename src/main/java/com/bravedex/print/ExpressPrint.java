/*
 * Sends a label string as raw bytes to a printer chosen by its name and the express type. Returns
 * true once the job is handed to the print service. Returns false when no printer name matches or
 * when submission throws.
 */
package com.bravedex.print;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;

public class ExpressPrint {
    
	public static boolean print(String zpl,Integer type) {
	    HashPrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
        DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
        // Only services that accept auto-sensed byte data are listed.
        PrintService printService[] = PrintServiceLookup.lookupPrintServices(flavor, pras);
        PrintService service = null;
        // DHL (4) labels go to the printer named "888", UPS (5) labels to "450"
        if (printService.length > 0) {
            // When several printer names match, the last one in lookup order is used.
            for (PrintService ps : printService) {
            	if(ps.getName().contains("888")&&type==4){
            		service = ps;
            	}
            	if(ps.getName().contains("450")&&type==5){
            		service = ps;
            	}
            }
        }
        if (service != null) {
        	System.out.println(service.getName());
            try {
                // The label was decoded as UTF-8, so encoding it back gives the API's bytes.
                byte[] by = zpl.getBytes("UTF-8");
                DocPrintJob job = service.createPrintJob();
                Doc doc = new SimpleDoc(by, flavor, null);
                // A return of true means the job was submitted, not that the label has physically
                // printed.
                job.print(doc, null);
                return true;
            } catch (Exception e1) {
            	e1.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
