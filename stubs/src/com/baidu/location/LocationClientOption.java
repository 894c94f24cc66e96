// Stand-in for the Baidu location SDK: the client's settings. Only the fix interval is used; the
// stand-in always reads the GPS provider and passes its coordinates on unchanged.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
