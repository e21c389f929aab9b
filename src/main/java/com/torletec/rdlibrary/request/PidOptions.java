/*
 * Builds the root PidOptions element that a capture request is serialized from, with ver and env
 * as attributes and Opts, CustOpts and Demo as child elements. Every part is optional and can only
 * be set, and any part left null is omitted from the XML.
 */
package com.torletec.rdlibrary.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The capture request an RD service reads: &lt;PidOptions ver env&gt;&lt;Opts/&gt;&lt;CustOpts/&gt;&lt;Demo/&gt;&lt;/PidOptions&gt;
 */
@Root(name = "PidOptions")
public class PidOptions
{
	@Attribute(name = "ver", required = false)
	private String ver;

	@Attribute(name = "env", required = false)
	private String env;

	@Element(name = "Opts", required = false)
	private Opts opts;

	@Element(name = "CustOpts", required = false)
	private CustOpts custOpts;

	/**
	 * Demo has no fields, so setting it writes only an empty Demo element.
	 */
	@Element(name = "Demo", required = false)
	private Demo demo;

	public void setVer(String ver)
	{
		this.ver = ver;
	}

	public void setEnv(String env)
	{
		this.env = env;
	}

	public void setOpts(Opts opts)
	{
		this.opts = opts;
	}

	public void setCustOpts(CustOpts custOpts)
	{
		this.custOpts = custOpts;
	}

	public void setDemo(Demo demo)
	{
		this.demo = demo;
	}
}
