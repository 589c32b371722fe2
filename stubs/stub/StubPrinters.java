/*
 * Stand-in for the two raw label printers, which are devices not on these machines: offers to
 * javax.print the printers named by the system property "printers" (comma-separated, read at each
 * lookup; empty means none). Each job prints the printer's name and the text it received to
 * stdout and is kept in jobs.
 */
package stub;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

public class StubPrinters extends PrintServiceLookup {
	/** Each job as "printer name: text received". */
	public static final List<String> jobs = new CopyOnWriteArrayList<String>();

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		return getPrintServices();
	}

	@Override
	public PrintService[] getPrintServices() {
		List<PrintService> printers = new ArrayList<PrintService>();
		for (String name : System.getProperty("printers", "Label 888 (DHL),Label 450 (UPS)").split(",")) {
			if (!name.isEmpty()) {
				printers.add(printer(name));
			}
		}
		return printers.toArray(new PrintService[0]);
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService() {
		return null;
	}

	private static PrintService printer(final String name) {
		final DocPrintJob job = (DocPrintJob) Proxy.newProxyInstance(StubPrinters.class.getClassLoader(),
				new Class<?>[] {DocPrintJob.class}, (proxy, method, args) -> {
					if ("print".equals(method.getName())) {
						String received = name + ": " + new String((byte[]) ((Doc) args[0]).getPrintData());
						System.out.println(received);
						jobs.add(received);
					}
					return null;
				});
		// Methods other than getName and createPrintJob give null here, where a real PrintService
		// answers them; a primitive result then throws NullPointerException.
		return (PrintService) Proxy.newProxyInstance(StubPrinters.class.getClassLoader(),
				new Class<?>[] {PrintService.class}, (proxy, method, args) ->
						"getName".equals(method.getName()) ? name : "createPrintJob".equals(method.getName()) ? job : null);
	}
}
