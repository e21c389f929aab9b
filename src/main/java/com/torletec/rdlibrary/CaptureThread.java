package com.torletec.rdlibrary;

/**
 * Starts the capture of an ECSBioCaptureActivity: face capture when its face flag is set, else device capture.
 */
class CaptureThread extends Thread
{
	private final ECSBioCaptureActivity activity;

	CaptureThread(ECSBioCaptureActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if(ECSBioCaptureActivity.isFaceAuth(activity))
		{
			ECSBioCaptureActivity.callStartCaptureFace(activity);
		}
		else
		{
			ECSBioCaptureActivity.callStartCapture(activity);
		}
	}
}
