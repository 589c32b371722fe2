/*
 * Every test acts on the one shared frame through helpers: search fills the filter fields and
 * clicks 查询, print refreshes, selects a row by its code and clicks 打印, and answer closes whatever
 * dialog follows and returns its message. Assertions read the table ExpressGUI.t, the stub's
 * request log and its in-memory shipments. Those shipments change as tests run (printing sets
 * status to 1, refresh edits a prefix), and JUnit fixes no test order, so tests that need the full
 * list refresh first.
 */
package com.bravedex.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import stub.ShippingApiStub;
import stub.StubPrinters;

/**
 * Drives the window of ExpressGUI.main against the stand-ins of stubs/. The window keeps its table
 * in statics, so it is opened once for the class.
 */
public class ExpressGUITest {
	static ShippingApiStub api;
	static Frame frame;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; the bound port is then read back and put in
		// "express.api" before main runs, so the property is set when the window starts.
		api = new ShippingApiStub("stubs/shipments.json", 0);
		System.setProperty("express.api", "http://127.0.0.1:" + api.server.getAddress().getPort());
		ExpressGUI.main(new String[0]);
		// If no frame has this title, frame stays null and every test fails on its first use.
		for (Frame each : Frame.getFrames()) {
			if ("国外物流打印客户端".equals(each.getTitle())) {
				frame = each;
			}
		}
	}

	@Test
	public void startShowsTheApiShipments() {
		assertTrue(frame.isShowing());
		int row = row("BD1004");
		// Column 3 shows the ship date as yyyy-MM-dd and column 4 the express company name.
		assertEquals("2026-12-04", ExpressGUI.t.getValueAt(row, 3));
		assertEquals("DHL", ExpressGUI.t.getValueAt(row, 4));
	}

	@Test
	public void searchSendsTheFiltersAndShowsTheMatches() throws Exception {
		search("BD1002", "全部", "未打印", "");
		// The logged query shows how filters map: a code is sent as code, 全部 adds no express
		// parameter, UPS gives express=5, DHL express=4, 未打印 status=0, 已打印 status=1, and a date is
		// sent as shipdate.
		assertEquals("/api/upsDhlList?code=BD1002&status=0", lastRequest());
		assertEquals(1, ExpressGUI.t.getRowCount());
		assertEquals("BD1002", ExpressGUI.t.getValueAt(0, 0));
		search("", "UPS", "未打印", "");
		assertEquals("/api/upsDhlList?&express=5&status=0", lastRequest());
		assertAllRows("UPS", "BD1002");
		search("", "DHL", "已打印", "");
		assertEquals("/api/upsDhlList?&express=4&status=1", lastRequest());
		assertAllRows("DHL", "BD1004");
		search("", "全部", "未打印", "2026-12-02");
		assertEquals("/api/upsDhlList?&status=0&shipdate=2026-12-02", lastRequest());
		assertEquals(1, ExpressGUI.t.getRowCount());
		assertEquals("BD1002", ExpressGUI.t.getValueAt(0, 0));
	}

	@Test
	public void printDhlShipmentOnThe888Printer() throws Exception {
		// StubPrinters.jobs is static and gathers the jobs of every test, so only jobs added after
		// this count are checked.
		int jobs = StubPrinters.jobs.size();
		print("BD1001");
		assertEquals("确认要打印选中的物流单？", answer());
		assertEquals(jobs + 1, StubPrinters.jobs.size());
		// The job must reach the printer whose name holds 888 and carry ZPL that names code BD1001
		// and ends with its waybill JD0001.
		assertTrue(StubPrinters.jobs.get(jobs).matches(".*888.*: \\^XA.*BD1001.*JD0001\\^FS\\^XZ"));
		assertEquals(1, status("1"));
	}

	@Test
	public void printUpsShipmentWithTwoNumbersOnThe450Printer() throws Exception {
		int jobs = StubPrinters.jobs.size();
		print("BD1003");
		answer();
		// Two waybill numbers give two jobs, one per number, both on the printer whose name holds
		// 450, while the shipment is marked printed once.
		assertEquals(jobs + 2, StubPrinters.jobs.size());
		assertTrue(StubPrinters.jobs.get(jobs).matches(".*450.*: \\^XA.*BD1003.*1Z0003\\^FS\\^XZ"));
		assertTrue(StubPrinters.jobs.get(jobs + 1).matches(".*450.*: \\^XA.*BD1003.*1Z0004\\^FS\\^XZ"));
		assertEquals(1, status("3"));
	}

	@Test
	public void refreshShowsChangesOnTheApi() throws Exception {
		// Edits the stub's data directly, so only a refresh that fetches again from the API can
		// show "erin".
		shipment("4").put("orderPrefix", "erin");
		click("刷新");
		assertEquals("erin", ExpressGUI.t.getValueAt(row("BD1004"), 1));
	}

	@Test
	public void printWithoutSelectionPrinterOrLabelPrintsAndMarksNothing() throws Exception {
		int jobs = StubPrinters.jobs.size();
		// Searching for code NONE leaves an empty table, so there is no row to select; the refresh
		// and clearSelection after it test the same warning on a filled table.
		search("NONE", "全部", "未打印", "");
		click("打印");
		assertEquals("打印前需要先选中一行", answer());
		click("刷新");
		SwingUtilities.invokeAndWait(() -> ExpressGUI.t.clearSelection());
		click("打印");
		assertEquals("打印前需要先选中一行", answer());
		// An empty "printers" property makes StubPrinters offer no printer at all, so printing
		// fails after the confirmation is answered.
		System.setProperty("printers", "");
		try {
			print("BD1002");
			answer();
			assertEquals("打印失败！", answer());
			// Shipment 3 may already be printed by another test; resetting it lets the final
			// status check show that this failed print left it unmarked.
			shipment("3").put("status", 0);
			print("BD1003");
			answer();
			assertEquals("打印失败！", answer());
		} finally {
			System.clearProperty("printers");
		}
		String url = ExpressDAO.epl_url;
		// No server listens at this address, so fetching the label fails; the real URL is put back
		// in finally so later tests are unaffected.
		ExpressDAO.epl_url = "http://127.0.0.1:1/api/epl?id=";
		try {
			print("BD1002");
			answer();
			assertEquals("打印失败！", answer());
		} finally {
			ExpressDAO.epl_url = url;
		}
		// No job was sent and neither shipment was marked, so each failure stops before the status
		// update.
		assertEquals(jobs, StubPrinters.jobs.size());
		assertEquals(0, status("2"));
		assertEquals(0, status("3"));
	}

	@Test
	public void unreachableApiKeepsTheList() throws Exception {
		// Refreshes first so the kept list is the full one; with list_url broken, both refresh and
		// search fail, and assertSame shows the model still holds that same list object.
		click("刷新");
		List<Shipping> had = ExpressGUI.tableModel.shippings;
		String url = ExpressDAO.list_url;
		ExpressDAO.list_url = "http://127.0.0.1:1/api/upsDhlList";
		try {
			click("刷新");
			search("BD1002", "全部", "未打印", "");
		} finally {
			ExpressDAO.list_url = url;
		}
		assertSame(had, ExpressGUI.tableModel.shippings);
		assertEquals(had.size(), ExpressGUI.t.getRowCount());
	}

	/**
	 * Relies on the order all() returns: the first text field is the code, the second the date,
	 * the first combo box the company and the second the status.
	 */
	static void search(String code, String express, String status, String date) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			all(frame, JTextField.class).get(0).setText(code);
			all(frame, JTextField.class).get(1).setText(date);
			all(frame, JComboBox.class).get(0).setSelectedItem(express);
			all(frame, JComboBox.class).get(1).setSelectedItem(status);
		});
		click("查询");
	}

	static void print(String code) throws Exception {
		click("刷新");
		// print refreshes before this lookup, so the row is found in the unfiltered list whatever
		// filters an earlier test left.
		int row = row(code);
		SwingUtilities.invokeAndWait(() -> ExpressGUI.t.setRowSelectionInterval(row, row));
		click("打印");
	}

	/** Clicks the window's button; returns when the EDT is idle or a dialog shows. */
	static void click(String text) throws Exception {
		for (JButton button : all(frame, JButton.class)) {
			if (text.equals(button.getText())) {
				// invokeLater rather than invokeAndWait, because the click may open a modal dialog
				// and invokeAndWait would not return until that dialog closes, leaving the test
				// thread unable to answer it.
				SwingUtilities.invokeLater(button::doClick);
			}
		}
		// The empty task runs once the queued click has finished, or sooner inside a modal
		// dialog's own event loop.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Waits for the showing JOptionPane, presses its first button and returns its message. */
	static Object answer() throws Exception {
		// Polls up to 100 times, 50 ms apart, about five seconds in all, before failing.
		for (int tries = 0; tries < 100; tries++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					JOptionPane pane = all(window, JOptionPane.class).get(0);
					// Presses the first of the pane's buttons, so a confirmation is accepted and a
					// message is just closed.
					SwingUtilities.invokeAndWait(all(pane, JButton.class).get(0)::doClick);
					// Lets the work started by closing the dialog run, such as the print and any
					// dialog that follows it.
					SwingUtilities.invokeAndWait(() -> {});
					return pane.getMessage();
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog showed");
	}

	/**
	 * Depth-first, each parent ahead of its children, so the list follows the order in which
	 * components were added.
	 */
	static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	static int row(String code) {
		for (int row = 0; row < ExpressGUI.t.getRowCount(); row++) {
			// Returns the first row whose column 0 equals the code; a missing code fails the test
			// instead of giving -1.
			if (code.equals(ExpressGUI.t.getValueAt(row, 0))) {
				return row;
			}
		}
		throw new AssertionError(code + " is not in the table");
	}

	static void assertAllRows(String company, String code) {
		// Called for its check that the code is present, so an empty table cannot pass the loop
		// below.
		row(code);
		for (int row = 0; row < ExpressGUI.t.getRowCount(); row++) {
			assertEquals(company, ExpressGUI.t.getValueAt(row, 4));
		}
	}

	static String lastRequest() {
		return api.requests.get(api.requests.size() - 1);
	}

	static JSONObject shipment(String id) {
		// Returns the stub's live object, so a put on it changes what the API serves next.
		for (JSONObject each : api.shipments) {
			if (id.equals(each.getString("id"))) {
				return each;
			}
		}
		throw new AssertionError("no shipment " + id);
	}

	static int status(String id) {
		return shipment(id).getIntValue("status");
	}
}
