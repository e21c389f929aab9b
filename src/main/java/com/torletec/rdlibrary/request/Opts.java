/*
 * Holds the capture settings of a PidOptions request as attributes of one Opts element, which
 * Simple XML writes straight from the fields. Each value is a String set by its setter, and there
 * are no getters, so callers use the class to build requests, not to read them. Every attribute is
 * optional, and Simple XML leaves out any attribute whose field is null, so only the settings a
 * caller sets appear in the XML.
 */
package com.torletec.rdlibrary.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The capture options of a PidOptions request: &lt;Opts fCount fType iCount iType pCount format pidVer timeout otp
 * wadh posh env/&gt;
 */
@Root(name = "Opts")
public class Opts
{
	/**
	 * Counts and types are kept as Strings, so each number goes out exactly as given, with no
	 * range check here.
	 */
	@Attribute(name = "fCount", required = false)
	private String fCount;

	@Attribute(name = "fType", required = false)
	private String fType;

	@Attribute(name = "iCount", required = false)
	private String iCount;

	@Attribute(name = "iType", required = false)
	private String iType;

	@Attribute(name = "pCount", required = false)
	private String pCount;

	@Attribute(name = "format", required = false)
	private String format;

	@Attribute(name = "pidVer", required = false)
	private String pidVer;

	@Attribute(name = "timeout", required = false)
	private String timeout;

	@Attribute(name = "otp", required = false)
	private String otp;

	@Attribute(name = "wadh", required = false)
	private String wadh;

	@Attribute(name = "posh", required = false)
	private String posh;

	/**
	 * This env is separate from the env attribute on the PidOptions root, and setting one leaves
	 * the other unchanged.
	 */
	@Attribute(name = "env", required = false)
	private String env;

	public void setfCount(String fCount)
	{
		this.fCount = fCount;
	}

	public void setfType(String fType)
	{
		this.fType = fType;
	}

	public void setiCount(String iCount)
	{
		this.iCount = iCount;
	}

	public void setiType(String iType)
	{
		this.iType = iType;
	}

	public void setpCount(String pCount)
	{
		this.pCount = pCount;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public void setPidVer(String pidVer)
	{
		this.pidVer = pidVer;
	}

	public void setTimeout(String timeout)
	{
		this.timeout = timeout;
	}

	public void setOtp(String otp)
	{
		this.otp = otp;
	}

	public void setWadh(String wadh)
	{
		this.wadh = wadh;
	}

	public void setPosh(String posh)
	{
		this.posh = posh;
	}

	public void setEnv(String env)
	{
		this.env = env;
	}
}
