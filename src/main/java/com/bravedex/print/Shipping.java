/*
 * Holds one shipment of the shipping list as a plain bean: its ids, order prefix, waybill number,
 * ship date and express company as both number and name. The accessors only read and write the
 * private fields, with no checks, so any of them may be null.
 */
package com.bravedex.print;

import java.util.Date;

/**
 * One shipment of the shipping API's list; fastjson binds it through the setters.
 */
public class Shipping {
	private String id;
	private String code;
	private String orderPrefix;
	private String waybillno;
	private Date shipdate;
	// express id used by the API: DHL = 4, UPS = 5
	private Integer express;
	private String expressName;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }

	public String getOrderPrefix() { return orderPrefix; }
	public void setOrderPrefix(String orderPrefix) { this.orderPrefix = orderPrefix; }

	public String getWaybillno() { return waybillno; }
	public void setWaybillno(String waybillno) { this.waybillno = waybillno; }

	public Date getShipdate() { return shipdate; }
	public void setShipdate(Date shipdate) { this.shipdate = shipdate; }

	/**
	 * Boxed, so a shipment without an express id keeps null here; unboxing that null into an int
	 * would throw a NullPointerException.
	 */
	public Integer getExpress() { return express; }
	public void setExpress(Integer express) { this.express = express; }

	public String getExpressName() { return expressName; }
	public void setExpressName(String expressName) { this.expressName = expressName; }
}
