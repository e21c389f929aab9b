package com.torletec.rdlibrary.request;

import org.simpleframework.xml.Root;

/**
 * The demographic part of a PidOptions request (&lt;Demo&gt;); read leniently from the caller's XML, written empty.
 */
@Root(name = "Demo", strict = false)
public class Demo
{
}
