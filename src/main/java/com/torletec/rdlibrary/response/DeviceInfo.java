package com.torletec.rdlibrary.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The device info an RD app returns: &lt;DeviceInfo dpId rdsId rdsVer mi mc dc&gt;...&lt;/DeviceInfo&gt;
 */
@Root(name = "DeviceInfo", strict = false)
public class DeviceInfo
{
	@Attribute(name = "dpId", required = false)
	private String dpId;

	@Attribute(name = "mi", required = false)
	private String mi;

	public String getDpId()
	{
		return dpId;
	}

	public String getMi()
	{
		return mi;
	}
}
