/*
 * Stand-in for the shipping web API, which is not on these machines: serves the shipments of a
 * JSON data file on 127.0.0.1 through the three endpoints that ExpressDAO calls, and logs each
 * request. Arguments: the data file and the port.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShippingApiStub {
	public final List<JSONObject> shipments;
	/** Each request's path and query, in the order they came. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final HttpServer server;

	public ShippingApiStub(String dataFile, int port) throws IOException {
		shipments = JSON.parseArray(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"), JSONObject.class);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new ShippingApiStub(args[0], Integer.parseInt(args[1]));
		System.out.println("shipping API stand-in on http://127.0.0.1:" + args[1]);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String request = query == null ? path : path + "?" + query;
		System.out.println(request);
		requests.add(request);
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String part : query.split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					params.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String body = null;
		if ("/api/upsDhlList".equals(path)) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject shipment : shipments) {
				if (matches(shipment, params, "code") && matches(shipment, params, "express") && matches(shipment, params, "status")
						&& matches(shipment, params, "shipdate")) {
					found.add(shipment);
				}
			}
			body = JSON.toJSONString(found);
		} else {
			JSONObject shipment = null;
			for (JSONObject each : shipments) {
				if (each.getString("id").equals(params.get("id"))) {
					shipment = each;
				}
			}
			if (shipment != null && "/api/epl".equals(path)) {
				String waybillno = params.containsKey("waybillno") ? params.get("waybillno") : shipment.getString("waybillno");
				String zpl = "^XA^CF0,40^FO50,50^FD" + shipment.getString("code") + "^FS^FO50,120^BCN,100^FD" + waybillno + "^FS^XZ";
				// MIME Base64 breaks lines, which the JSON string carries as the two characters \n.
				body = JSON.toJSONString(Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(zpl.getBytes("UTF-8")));
			} else if (shipment != null && "/api/epl/update".equals(path)) {
				shipment.put("status", 1);
				body = shipment.toJSONString();
			}
		}
		byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static boolean matches(JSONObject shipment, Map<String, String> params, String key) {
		String wanted = params.get(key);
		return wanted == null || wanted.equals(shipment.getString(key));
	}
}
