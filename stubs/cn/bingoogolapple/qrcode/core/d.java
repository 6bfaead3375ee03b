// Stand-in for BGA qrcode's scan result (cn.bingoogolapple.qrcode, not served): the decoded text.
package cn.bingoogolapple.qrcode.core;

public class d {

	public String a;

	public d(String result) {
		a = result;
	}
}
