/*
 * Reads the PidData element of a capture result through Simple XML and keeps only its Resp status
 * and CustOpts. Because strict is false, any other children are skipped, and each getter returns
 * null when its element is absent.
 */
package com.torletec.rdlibrary.response;

import com.torletec.rdlibrary.request.CustOpts;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The capture result an RD service returns: &lt;PidData&gt;&lt;Resp/&gt;&lt;CustOpts/&gt;...&lt;/PidData&gt;
 */
@Root(name = "PidData", strict = false)
public class PidData
{
	@Element(name = "Resp", required = false)
	private Resp resp;

	@Element(name = "CustOpts", required = false)
	private CustOpts custOpts;

	public Resp getResp()
	{
		return resp;
	}

	public CustOpts getCustOpts()
	{
		return custOpts;
	}
}
