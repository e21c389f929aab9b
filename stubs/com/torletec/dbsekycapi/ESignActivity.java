// Stand-in for the CVL eSign SDK's signing activity (an outside signing service that can't be had here).
// It takes the eSign request XML from the "API_PARAMS" extra, signs each document hash of the request with a
// key made for this run (the same eSign service stand-in as the NSDL one), and answers RESULT_OK with "ERROR"
// and "ESIGN_RESPONSE_XML" or "ESIGN_ERROR_XML".
package com.torletec.dbsekycapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nsdl.egov.esignaar.NsdlEsignActivity;
import com.torletec.cdslxsds.ESignLibApiParams;

public class ESignActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ESignLibApiParams params = (ESignLibApiParams) getIntent().getSerializableExtra("API_PARAMS");
        String response = NsdlEsignActivity.respond(params.getRequestXML());
        boolean error = !response.contains(" status=\"1\"");
        Intent result = new Intent();
        result.putExtra("ERROR", error);
        result.putExtra(error ? "ESIGN_ERROR_XML" : "ESIGN_RESPONSE_XML", response);
        setResult(RESULT_OK, result);
        finish();
    }
}
