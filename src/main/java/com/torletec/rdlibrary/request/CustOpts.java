package com.torletec.rdlibrary.request;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The custom options of a PidOptions request or a PidData response: &lt;CustOpts&gt;&lt;Param .../&gt;&lt;/CustOpts&gt;
 */
@Root(name = "CustOpts", strict = false)
public class CustOpts
{
	@ElementList(inline = true, entry = "Param", required = false)
	private List<Param> params;

	public List<Param> getParams()
	{
		return params;
	}

	public void setParams(List<Param> params)
	{
		this.params = params;
	}
}
