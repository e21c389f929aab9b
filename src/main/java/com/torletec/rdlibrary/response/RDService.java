package com.torletec.rdlibrary.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The RD service info an RD app returns: &lt;RDService status info&gt;&lt;Interface .../&gt;&lt;/RDService&gt;
 */
@Root(name = "RDService", strict = false)
public class RDService
{
	@Attribute(name = "status", required = false)
	private String status;

	public String getStatus()
	{
		return status;
	}
}
