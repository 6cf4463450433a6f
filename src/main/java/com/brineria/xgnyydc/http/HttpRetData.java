/*
 * Public holder for a response's text content, error message and raw bytes.
 */
package com.brineria.xgnyydc.http;

public class HttpRetData {
	public String content = "";// 网页服务器返回的内容
	public String err_msg = "";// 网络访问错误信息
	public byte[] databuffer = null;

}
