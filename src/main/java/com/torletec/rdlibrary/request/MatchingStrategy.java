package com.torletec.rdlibrary.request;

/**
 * Counters read by the capture and info activities; flagToggle stays 0 for normal behaviour.
 */
public class MatchingStrategy
{
	public static int bypassCount = 0;
	public static int flagToggle = 0;
}
