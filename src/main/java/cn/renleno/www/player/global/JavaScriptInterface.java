/*
 * Exposes four methods to JavaScript in a WebView. Page scripts can show a toast, read the device
 * id and the current inpatient's hospital id from the DataProvider singleton, and ask it to go
 * back home.
 */
package cn.renleno.www.player.global;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;

public class JavaScriptInterface
{
	Context context;

	public JavaScriptInterface ( Context c )
	{
		this.context = c;
	}

	@JavascriptInterface
	public void showToast ( String toast )
	{
		if ( this.context != null )
		{
			Toast.makeText ( this.context, toast, Toast.LENGTH_SHORT ).show ( );
		}
	}

	@JavascriptInterface
	public String getDeviceId ( )
	{
		return DataProvider.getInstance ( ).getDeviceId ( );
	}

	@JavascriptInterface
	public String getInHospitalId ( )
	{
		// Returns an id only when PlayerCode.isRtcBedTerminal accepts the current code and a
		// current inpatient is set; otherwise the script receives null.
		if ( PlayerCode.isRtcBedTerminal ( DataProvider.getInstance ( ).getCode ( ) ) )
		{
			Inpatient inpatient = DataProvider.getInstance ( ).getCurrentInpatient ( );
			if ( inpatient != null )
			{
				return inpatient.getInHospitalId ( );
			}
		}

		return null;
	}

	@JavascriptInterface
	public void backToHome ( )
	{
		DataProvider.getInstance ( ).backToHome ( );
	}
}
