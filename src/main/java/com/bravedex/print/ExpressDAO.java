/*
 * Fetches shipment lists and label data from an HTTP API, and parses the lists with fastjson into
 * Shipping objects. Every list fetch writes into the one static list, so the constructor and both
 * list methods read and overwrite the same cache. The label calls return the raw response body,
 * and eplUpdate sends the update request for one id. Failures are printed, then turn into null or
 * leave the previously cached list in place.
 */
package com.bravedex.print;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ExpressDAO {
	// The API's address; the system property express.api points it at another host.
	static String api = System.getProperty("express.api", "http://203.0.113.10:8080");
	static String list_url = api + "/api/upsDhlList";
	static String epl_url = api + "/api/epl?id=";
	static String update_url = api + "/api/epl/update?id=";
	
	/**
	 * This is the shared cache. A fetch that throws leaves its earlier contents unchanged.
	 */
	static List<Shipping> list = new ArrayList<Shipping>();
	
	/**
	 * Constructing the object fetches the unfiltered list each time. That is why new
	 * ExpressDAO().list() reaches the API even though list() alone fetches only when the cache is
	 * null.
	 */
	public ExpressDAO(){
		try {
			HttpRespons res = HttpUtils.doGetJson(list_url);
			list = JSONObject.parseArray(res.content, Shipping.class);
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}

	public static List<Shipping> list() {
		if(null==list){
			try {
				HttpRespons res = HttpUtils.doGetJson(list_url);
				list = JSONObject.parseArray(res.content, Shipping.class);
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public static List<Shipping> list(String code,String express,String status,String date){
		
		String url = list_url;
		
		// The '?' is added when any argument is non-null, even an empty one. Only code is appended
		// without a leading '&'. For example, code 'A1' with DHL gives '?code=A1&express=4', and
		// an empty code with UPS gives '?&express=5'.
		if(code!=null||express!=null||status!=null||date!=null){
			url+="?";
			if(code!=null&&!"".equals(code)){
				url+="code=";
				url+=code;
			}
			// express ids used by the API: UPS = 5, DHL = 4
			if(express!=null&&!"".equals(express)){
				if("UPS".equals(express)){
					url+="&express=";
					url+=5;
				}else if("DHL".equals(express)){
					url+="&express=";
					url+=4;
				}
			}
			// The first status choice sends 0 and any other non-empty value sends 1.
			if(status!=null&&!"".equals(status)){
				if("未打印".equals(status)){
					url+="&status=";
					url+=0;
				}else{
					url+="&status=";
					url+=1;
				}
			}
			if(date!=null&&!"".equals(date)){
				url+="&shipdate=";
				url+=date;
			}
		}
		
		System.out.println(url);
		
		try {
			HttpRespons res = HttpUtils.doGetJson(url);
			list = JSONObject.parseArray(res.content, Shipping.class);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static String epl(String id,String waybillno){
		try {
			
			String url = epl_url + id;
			
			url +=	"&waybillno=";
			url +=	waybillno;
			
			HttpRespons res = HttpUtils.doGetJson(url);
			return res.content;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String epl(String id){
		try {
			HttpRespons res = HttpUtils.doGetJson(epl_url+id);
			return res.content;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the id once the request completes without throwing; the response body is not
	 * inspected.
	 */
	public static String eplUpdate(String id){
		try {
			HttpUtils.doGetJson(update_url+id);
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
}
