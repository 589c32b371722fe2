package com.bravedex.print;

/**
 * The answer to one request: its body as text.
 */
public class HttpRespons {
	/**
	 * The whole body, always decoded as UTF-8, whatever charset the server names.
	 */
	public String content;
}
