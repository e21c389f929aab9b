package com.torletec.rdlibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.torletec.rdlibrary.request.CustOpts;
import com.torletec.rdlibrary.request.Demo;
import com.torletec.rdlibrary.request.MatchingStrategy;
import com.torletec.rdlibrary.request.Opts;
import com.torletec.rdlibrary.request.Param;
import com.torletec.rdlibrary.request.PidOptions;
import com.torletec.rdlibrary.response.PidData;
import com.torletec.rdlibrary.response.Resp;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.Verbosity;

/**
 * ECSBioCaptureActivity acts as an intermediate between the calling app and the RD service
 *
 */
public class ECSBioCaptureActivity extends Activity 
{
	
	private static final String[] strings;
	
	private  static int DEVICE_CAPTURE_REQUEST_CODE;
	private static int FACE_CAPTURE_REQUEST_CODE;
	
	private static int RESULT_ERROR;
	
	
	private String operation="";
	private String deviceType="";
	private String bCount="";
	private String bType="";
	private String format="";
	private String pidVer=strings[93];
	private String kycVer=strings[17];
	private String timeOut=strings[41];
	private String posh=strings[7];
	private String uidaiEnvironment="";
	private String otp=null;
	private String demoXml=null;
	private String wadh = null;
	private boolean localRecord=true;
	private boolean deviceEnrolled=true;
	private boolean previousFingerRequired=true;
	private List<Param> custOpts=null;
	private boolean isfaceAuth=false;
	private String txnId=null;
	private String language=null;
	private String packageName = null;

	public static boolean bypassChecks=false;
	private boolean debugEnabled=false;
	
	//decodes the string table used for keys and messages
	static
	{
		String[] decoded = new String[102];
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0004';
		int index = 0;
		int position = -1;
		outer: while (true)
		{
			int start = position + 1;
			String chunk = encoded.substring(start, start + chunkLength);
			int pass = -1;
			while (true)
			{
				String value = decode(toChars(chunk));
				int nextIndex;
				int end;
				if (pass != 0)
				{
					nextIndex = index + 1;
					decoded[index] = value;
					position = start + chunkLength;
					if (position < encodedLength)
					{
						chunkLength = encoded.charAt(position);
						index = nextIndex;
						break;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\u0002';
					end = -1;
				}
				else
				{
					nextIndex = index + 1;
					decoded[index] = value;
					end = start + chunkLength;
					if (end >= encodedLength)
					{
						strings = decoded;
						DEVICE_CAPTURE_REQUEST_CODE = 1;
						FACE_CAPTURE_REQUEST_CODE = 3;
						RESULT_ERROR = -999;
						break outer;
					}
					chunkLength = encoded.charAt(end);
				}
				index = nextIndex;
				start = end + 1;
				chunk = encoded.substring(start, start + chunkLength);
				pass = 0;
			}
		}
	}
	
	public ECSBioCaptureActivity()
	{
		if(bypassChecks)
		{
			MatchingStrategy.bypassCount++;
		}
	}
	
	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 7)
			{
				case 0:
					key = 61;
					break;
				case 1:
					key = 55;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 125;
					break;
				case 4:
					key = 2;
					break;
				case 5:
					key = 50;
					break;
				default:
					key = 92;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private static char[] toChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length < 2)
		{
			chars[0] ^= 0x5c;
		}
		return chars;
	}
	
	//used by CaptureThread
	static boolean isFaceAuth(ECSBioCaptureActivity activity)
	{
		return activity.isfaceAuth;
	}
	
	static void callStartCaptureFace(ECSBioCaptureActivity activity)
	{
		activity.startCaptureFace();
	}
	
	static void callStartCapture(ECSBioCaptureActivity activity)
	{
		activity.startCapture();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			if(resultCode == Activity.RESULT_OK)
			{
				if(requestCode==DEVICE_CAPTURE_REQUEST_CODE)
				{
					String pidXML = data.getStringExtra(strings[34]);
					if(pidXML!=null)
					{
						if(debugEnabled)
							Log.e(strings[78], pidXML);
						PidData pidData = (PidData)parseXML(PidData.class, pidXML);
						Resp resp = pidData.getResp();
						if(resp!=null)
						{
							if(!pidData.getResp().getErrCode().equals(""))
							{
								String errorString=strings[61]+pidData.getResp().getErrInfo();
								returnErrorMessage(errorString);
							}
							else
							{
								Intent output = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString(strings[20], pidXML);
								bundle.putString(strings[65], this.deviceType);
								output.putExtras(bundle);
								setResult(Activity.RESULT_OK, output);
								finish();
							}
						}
						else
						{
							returnErrorMessage(strings[97]);
						}
					}
					else
					{
						returnErrorMessage(strings[30]);
					}
				}
				else if(requestCode==FACE_CAPTURE_REQUEST_CODE)
				{
					String pidXML = data.getStringExtra(strings[42]);
					if(pidXML!=null)
					{
						PidData pidData = (PidData)parseXML(PidData.class, pidXML);
						Resp resp = pidData.getResp();
						if(resp!=null)
						{
							if(!pidData.getResp().getErrCode().equals(""))
							{
								String errorString=strings[21]+pidData.getResp().getErrInfo();
								returnErrorMessage(errorString);
							}
							else
							{
								CustOpts rCustOptions = pidData.getCustOpts();
								if(rCustOptions!=null)
								{
									List<Param> rParams = pidData.getCustOpts().getParams();
									if(rParams!=null)
									{
										for (Iterator<Param> iterator = rParams.iterator(); iterator.hasNext();) 
										{
											Param param = iterator.next();
											if(param.getName().equals(strings[59]))
											{
												if(!param.getValue().equals(strings[80]))
												{
													returnErrorMessage(strings[55]);
													return;
												}
											}
										}
									}
								}
								Intent output = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString(strings[20], pidXML);
								bundle.putString(strings[23], strings[99]);
								output.putExtras(bundle);
								setResult(Activity.RESULT_OK, output);
								finish();
							}
						}
						else
						{
							returnErrorMessage(strings[56]);
						}
					}
					else
					{
						returnErrorMessage(strings[89]);
					}
				}
			}
			else
			{
				returnErrorMessage(strings[14]+resultCode);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			returnErrorMessage(e.getMessage());
		}
	}
	
	/**
	 * Initialize the variables, </br>
	 * Start capture.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//get intent bundle contents into fields
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
			{
			if(extras.containsKey(strings[10]))
				operation = (String)extras.getSerializable(strings[52]);
			if(extras.containsKey(strings[62]))
			{
				deviceType = (String)extras.getSerializable(strings[60]);
				if(deviceType.equals(strings[11]))
				{
					isfaceAuth = true;
				}
			}
			if(extras.containsKey(strings[77]))
				bCount = (String)extras.getSerializable(strings[74]);
			if(extras.containsKey(strings[29]))
				bType = (String)extras.getSerializable(strings[71]);
			if(extras.containsKey(strings[4]))
				format = (String)extras.getSerializable(strings[33]);
			if(extras.containsKey(strings[35]))
				pidVer = (String)extras.getSerializable(strings[85]);
			if(extras.containsKey(strings[86]))
				kycVer = (String)extras.getSerializable(strings[1]);
			if(extras.containsKey(strings[91]))
				timeOut = (String)extras.getSerializable(strings[94]);
			if(extras.containsKey(strings[36]))
				posh = (String)extras.getSerializable(strings[28]);
			if(extras.containsKey(strings[45]))
				uidaiEnvironment = (String)extras.getSerializable(strings[15]);
			if(extras.containsKey(strings[51]))
				otp = (String)extras.getSerializable(strings[46]);
			if(extras.containsKey(strings[8]))
				demoXml = (String)extras.getSerializable(strings[66]);
			if(extras.containsKey(strings[27]))
				localRecord = (Boolean)extras.getSerializable(strings[100]);
			if(extras.containsKey(strings[87]))
				deviceEnrolled = (Boolean)extras.getSerializable(strings[44]);
			if(extras.containsKey(strings[49]))
				previousFingerRequired = (Boolean)extras.getSerializable(strings[69]);
			if(extras.containsKey(strings[57]))
				custOpts = (List<Param>)extras.getSerializable(strings[3]);
			if(extras.containsKey(strings[95]))
			{
				language = (String)extras.getSerializable(strings[12]);
			}
			else
			{
				language=strings[40];
			}
			if(extras.containsKey(strings[75]))
				packageName = extras.getString(strings[50]);	
			if(extras.containsKey(strings[88]))
				wadh = extras.getString(strings[0]);	
			if(extras.containsKey(strings[2]))
				debugEnabled=extras.getBoolean(strings[25]);
		}
		CaptureThread captureThread = new CaptureThread(this);
		captureThread.start();
	}
	
	/**
	 * Build the pidOpts object. Invoke the service. 
	 */
	private void startCapture()
	{
		Opts opts= new Opts();
		Intent intent;
		String backwardCompatibilityPrefix;
		boolean irisCapture = true;
		{
			if(deviceType.equals(""))
			{
				opts.setfCount(bCount);
				opts.setfType(bType);
				backwardCompatibilityPrefix = strings[53];
				intent = new Intent(strings[92]);
				irisCapture = false;
			}
			else if(deviceType.equals(""))
			{
				opts.setiCount(bCount);
				opts.setiType(bType);
				backwardCompatibilityPrefix = strings[76];
				intent = new Intent(strings[39]);
			}
			else
			{
				returnErrorMessage(strings[9]);
				return;
			}
		}

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list.size()>0)				
		{
			opts.setFormat(format);
			opts.setPidVer(pidVer);
			opts.setTimeout(timeOut);
			opts.setPosh(posh);
			opts.setEnv(uidaiEnvironment);
		}
		else
		{
			returnErrorMessage(backwardCompatibilityPrefix+strings[64]);
			return;
		}

		if(otp!=null)
			opts.setOtp(otp);
		if(operation.equals(""))
		{
			if(wadh == null)
			{
				try
				{
					byte[] hash = getKycWadh(kycVer, !irisCapture, irisCapture, otp!=null, false, true, localRecord, deviceEnrolled, previousFingerRequired);
					wadh = Base64.encodeToString(hash, Base64.NO_WRAP);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			opts.setWadh(wadh);
		}

		
		CustOpts customOpts = new CustOpts();
		customOpts.setParams(new ArrayList<Param>());
		if(custOpts!=null)
		{
			for (Iterator<Param> iterator = custOpts.iterator(); iterator.hasNext();) 
			{
				Param param=iterator.next();
				customOpts.getParams().add(param);
			}
		}

		String intentPidOptions;
		Demo demoData = new Demo();
		if(demoXml!=null && !demoXml.isEmpty())
		{
			try
			{
				demoData = (Demo)parseXML(Demo.class, demoXml);
			} catch (Exception e)
			{
				returnErrorMessage(strings[16]);
				return;
			}
		}
		PidOptions pidOpts = new PidOptions();
		pidOpts.setVer(strings[96]);
		pidOpts.setOpts(opts);
		pidOpts.setCustOpts(customOpts);
		pidOpts.setDemo(demoData);
		
		try 
		{
			intentPidOptions = getXMLNoFormatting(pidOpts);
		}
		catch (Exception e) 
		{
			returnErrorMessage(e.getMessage());
			return;
		}
		
		intentPidOptions=intentPidOptions.replace(strings[43],strings[70]);
		intentPidOptions=intentPidOptions.replace(strings[90],strings[101]);
		if(debugEnabled)
			Log.e(strings[82], strings[98]+intentPidOptions);
		intent.putExtra(strings[24], intentPidOptions);
			
		try 
		{
			if(packageName!=null)
			{
				intent.setPackage(packageName);
			}
			startActivityForResult(intent, DEVICE_CAPTURE_REQUEST_CODE);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			returnErrorMessage(strings[5]+packageName+strings[54]);
		}
	}
	
	/**
	 * Build the pidOpts object. Invoke the service. 
	 */
	private void startCaptureFace()
	{
		Intent intent = new Intent(strings[6]);
		
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list.size()==0)				
		{
			returnErrorMessage(strings[47]);
			return;
		}
		if(custOpts==null)
			custOpts = new ArrayList<Param>();
		boolean txnIdFound =false;
		for (Iterator<Param> iterator = custOpts.iterator(); iterator.hasNext();)
		{
			Param customOption=iterator.next();
			if(customOption.getName().equals(strings[13]))
			{
				txnId=customOption.getValue();
				txnIdFound=true;
				break;
			}
		}
		if(!txnIdFound)
		{
			txnId=UUID.randomUUID().toString();
			Param customOption= new Param();
			customOption.setName(strings[31]);
			customOption.setValue(txnId);
			custOpts.add(customOption);
		}
		{
			Param customOption= new Param();
			customOption.setName(strings[73]);
			customOption.setValue(language);
			custOpts.add(customOption);
		}
		Opts opts= new Opts();
		opts.setFormat(format);
		opts.setPidVer(pidVer);
		opts.setTimeout(timeOut);
		opts.setPosh(posh);
		opts.setpCount("");
		if(otp!=null)
			opts.setOtp(otp);
		if(operation.equals(""))
		{if(wadh == null)
			{
				try
				{
					byte[] hash = getKycWadh(kycVer, false, false, otp!=null, true, true, localRecord, deviceEnrolled, previousFingerRequired);
					wadh = Base64.encodeToString(hash, Base64.NO_WRAP);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			opts.setWadh(wadh);
		}
		
		CustOpts customOpts = new CustOpts();
		customOpts.setParams(new ArrayList<Param>());
		if(custOpts!=null)
		{
			for (Iterator<Param> iterator = custOpts.iterator(); iterator.hasNext();) 
			{
				Param param = iterator.next();
				customOpts.getParams().add(param);
			}
		}
		String intentPidOptions;
		Demo demoData = new Demo();
		if(demoXml!=null && !demoXml.isEmpty())
		{
			try
			{
				demoData = (Demo)parseXML(Demo.class, demoXml);
			} catch (Exception e)
			{
				returnErrorMessage(strings[81]);
				return;
			}
		}
		PidOptions pidOpts = new PidOptions();
		pidOpts.setVer(strings[26]);
		pidOpts.setEnv(uidaiEnvironment);
		pidOpts.setOpts(opts);
		pidOpts.setCustOpts(customOpts);
		pidOpts.setDemo(demoData);
		try 
		{
			intentPidOptions = getXMLNoFormatting(pidOpts);
		}
		catch (Exception e) 
		{
			returnErrorMessage(e.getMessage());
			return;
		}
		intentPidOptions=intentPidOptions.replace(strings[58],strings[84]);
		intentPidOptions=intentPidOptions.replace(strings[32],strings[79]);
		if(debugEnabled)
			Log.e(strings[18], strings[22]+intentPidOptions);
		intent.putExtra(strings[67], intentPidOptions);
		try 
		{
			if(packageName!=null)
			{
				intent.setPackage(packageName);
			}
			startActivityForResult(intent, FACE_CAPTURE_REQUEST_CODE);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			returnErrorMessage(strings[72]+packageName+strings[48]);
		}
	}

	private byte[] getKycWadh(String kycVersion, boolean fingerprint, boolean iris, boolean otpGiven, boolean face, boolean consentGiven, boolean localRecord, boolean deviceEnrolled, boolean previousFingerRequired) throws Exception
	{
		String waDh="";
		if(fingerprint)
		{
			waDh=waDh+"";
		}
		if(iris)
		{
			waDh=waDh+"";
		}
		if(otpGiven)
		{
			waDh=waDh+"";
		}
		if(face)
		{
			waDh=waDh+"";
		}
		if(waDh.isEmpty())
		{
			throw new Exception(strings[38]);
		}
		if(!consentGiven)
		{
			throw new Exception(strings[83]);
		}
		String kycString = kycVersion+waDh
			+(consentGiven?"":"")
			+(localRecord?"":"")
			+(deviceEnrolled?"":"")
			+(previousFingerRequired?"":"");
		MessageDigest messageDigest = MessageDigest.getInstance(strings[68]);
		messageDigest.reset();
		return messageDigest.digest(kycString.getBytes());
	}

	private String getXMLNoFormatting(Object object) throws Exception
	{
		StringWriter writer = new StringWriter();
		Serializer serializer = new Persister(new Format(0, Verbosity.LOW));
		try 
		{
			serializer.write(object, writer);
		} catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return writer.toString();
	}
	
	private Object parseXML(Class classStructure, String xml) throws Exception
	{
		return new Persister().read(classStructure, new StringReader(xml),false);
	}
	
	private void returnErrorMessage(String errorMessage)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(strings[63], errorMessage);
		intent.putExtras(bundle);
		setResult(RESULT_ERROR, intent);
		finish();
	}
	
}
