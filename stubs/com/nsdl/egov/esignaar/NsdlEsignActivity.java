// Stand-in for the NSDL eSign SDK's signing activity (an outside signing service that can't be had here).
// It takes the eSign request XML from the "msg" extra, signs each document hash of the request with a key
// made for this run, and answers RESULT_OK with the eSign response XML in "signedResponse".
package com.nsdl.egov.esignaar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NsdlEsignActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("signedResponse", respond(getIntent().getStringExtra("msg")));
        setResult(RESULT_OK, result);
        finish();
    }

    /** An EsignResp for the request: status 1 with one DocSignature per InputHash, or status 0 with the reason. */
    public static String respond(String requestXml) {
        String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        String txn = "";
        try {
            Element esign = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(requestXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            txn = esign.getAttribute("txn");
            NodeList hashes = esign.getElementsByTagName("InputHash");
            if (!"Esign".equals(esign.getTagName()) || hashes.getLength() == 0) {
                throw new IllegalArgumentException("No document hash in the request");
            }
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
            StringBuilder signatures = new StringBuilder();
            for (int i = 0; i < hashes.getLength(); i++) {
                Element hash = (Element) hashes.item(i);
                signer.update(hash.getTextContent().trim().getBytes(StandardCharsets.UTF_8));
                signatures.append("<DocSignature id=\"").append(hash.getAttribute("id"))
                        .append("\" sigHashAlgorithm=\"SHA256\">")
                        .append(Base64.encodeToString(signer.sign(), Base64.NO_WRAP)).append("</DocSignature>");
            }
            return "<EsignResp ver=\"2.1\" status=\"1\" ts=\"" + ts + "\" txn=\"" + txn
                    + "\" errCode=\"NA\" errMsg=\"NA\"><Signatures>" + signatures + "</Signatures></EsignResp>";
        } catch (Exception e) {
            return "<EsignResp ver=\"2.1\" status=\"0\" ts=\"" + ts + "\" txn=\"" + txn
                    + "\" errCode=\"ESP-999\" errMsg=\"" + e.getClass().getSimpleName() + "\"/>";
        }
    }
}
