package com.torletec.rdlibrary.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The status part of a PidData response: &lt;Resp errCode errInfo .../&gt;
 */
@Root(name = "Resp", strict = false)
public class Resp
{
	@Attribute(name = "errCode", required = false)
	private String errCode;

	@Attribute(name = "errInfo", required = false)
	private String errInfo;

	public String getErrCode()
	{
		return errCode;
	}

	public String getErrInfo()
	{
		return errInfo;
	}
}
