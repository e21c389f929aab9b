/*
 * Stand-in for the eSign vendor's native library (NativeLib, a JNI bridge to the eSign service, which
 * can't be had). Nothing goes over the network: each call is answered in the shape the library's models
 * parse (JSON for the envelopes, XML for getOTPForeSignV2Resp and performeSignV2SigningResp), built from
 * the call's arguments. An empty errorCode and status mean "no error"; a missing argument gives an error
 * code and message.
 */
package com.dalvetix.emudhraesignaar;

import android.app.Application;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class NativeLib {

    /** Attempts the stand-in service allows per transaction. */
    static final int MAX_AUTH_ATTEMPTS = 3;

    public String validateVersion(Application app, String requestMode) {
        String version;
        try {
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = null;
        }
        JsonObject meta = meta(requestMode == null ? "MODE_MISSING" : "", requestMode == null ? "No request mode given" : "");
        meta.addProperty("ver", version == null ? "" : version);
        JsonObject envelope = new JsonObject();
        envelope.add("meta", meta);
        return envelope.toString();
    }

    public String geteSignTransactionDetails(Context ctx, String transactionId, String extraValue) {
        boolean missing = transactionId == null || transactionId.isEmpty();
        JsonObject meta = meta(missing ? "TXN_MISSING" : "", missing ? "No transaction given" : "");
        meta.addProperty("status", "");
        meta.addProperty("message", missing ? "No transaction given" : "");
        JsonObject response = new JsonObject();
        if (!missing) {
            // An eSign request XML names its transaction, ASP, auth mode and response URL; anything else is the id itself.
            Element request = parseRoot(transactionId);
            response.addProperty("transactionId", request != null ? request.getAttribute("txn") : transactionId);
            response.addProperty("aspId", extraValue != null && !extraValue.isEmpty() ? extraValue
                    : request != null ? request.getAttribute("aspId") : "");
            response.addProperty("aspName", request != null ? request.getAttribute("aspId") : "");
            response.addProperty("pidType", request != null ? request.getAttribute("AuthMode") : "");
            response.addProperty("ekycId", request != null ? request.getAttribute("ekycId") : "");
            response.addProperty("eSignResponseUrl", request != null ? request.getAttribute("responseUrl") : "");
            response.addProperty("userMaxAuthAttempt", String.valueOf(MAX_AUTH_ATTEMPTS));
            response.addProperty("attemptsErrorMsg", "");
        }
        JsonObject envelope = new JsonObject();
        envelope.add("meta", meta);
        envelope.add("response", response);
        return envelope.toString();
    }

    public String getOTPForeSignV2(Context ctx, String extraTxnValue, String aadhaarOrVid, String aadhaarNumber) {
        String id = extraTxnValue != null && !extraTxnValue.isEmpty() ? extraTxnValue : aadhaarNumber;
        boolean missing = id == null || id.trim().isEmpty();
        String digits = missing ? "" : id.trim();
        return "<getOTPForeSignV2Resp ver=\"2.1\" ts=\"" + now() + "\" txn=\"" + UUID.randomUUID()
                + "\" status=\"" + (missing ? "FAILED" : "") + "\" errorCode=\"" + (missing ? "ID_MISSING" : "")
                + "\" errorMessage=\"" + (missing ? "No Aadhaar or VID given" : "")
                + "\" otpTxnId=\"" + (missing ? "" : UUID.randomUUID().toString().replace("-", ""))
                + "\" mobileNumber=\"" + (missing ? "" : "XXXXXX" + digits.substring(Math.max(0, digits.length() - 4)))
                + "\" isValidAccessToken=\"" + !missing + "\"/>";
    }

    public String performeSignV2Signing(Context ctx, Map<String, String> params) throws Exception {
        boolean missing = params == null || params.isEmpty();
        String txn = UUID.randomUUID().toString();
        StringBuilder xml = new StringBuilder("<performeSignV2SigningResp ver=\"2.1\" ts=\"").append(now())
                .append("\" txn=\"").append(txn).append("\" status=\"").append(missing ? "FAILED" : "")
                .append("\" errorCode=\"").append(missing ? "PARAMS_MISSING" : "")
                .append("\" errorMessage=\"").append(missing ? "No signing parameters given" : "").append("\">");
        if (!missing) {
            // The signature of the stand-in service is a digest over the request's parameters.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                digest.update((e.getKey() + "=" + e.getValue() + "\n").getBytes(StandardCharsets.UTF_8));
            }
            String signature = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
            String signed = "<EsignResp ver=\"2.1\" status=\"1\" ts=\"" + now() + "\" txn=\"" + txn
                    + "\"><Signatures><DocSignature>" + signature + "</DocSignature></Signatures></EsignResp>";
            xml.append("<XMLBase64>").append(Base64.encodeToString(signed.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                    .append("</XMLBase64>");
        }
        return xml.append("</performeSignV2SigningResp>").toString();
    }

    public String canceleSignV2Signing(Context ctx, String reason, String auditLog) {
        String txn = UUID.randomUUID().toString();
        JsonObject meta = meta("", "");
        meta.addProperty("status", "");
        meta.addProperty("txn", txn);
        String cancelled = "<EsignResp ver=\"2.1\" status=\"0\" ts=\"" + now() + "\" txn=\"" + txn
                + "\" errMsg=\"" + escape((reason == null ? "" : reason) + (auditLog == null ? "" : auditLog)) + "\"/>";
        JsonObject response = new JsonObject();
        response.addProperty("XMLBase64", Base64.encodeToString(cancelled.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        JsonObject envelope = new JsonObject();
        envelope.add("meta", meta);
        envelope.add("response", response);
        return envelope.toString();
    }

    public String trackESignV2Event(Context ctx, String currentView, String previousView, int eventCode) {
        Log.i("NativeLib", "event " + eventCode + " " + currentView + " " + previousView);
        return "";
    }

    private static JsonObject meta(String errorCode, String errorMessage) {
        JsonObject meta = new JsonObject();
        meta.addProperty("ts", now());
        meta.addProperty("errorCode", errorCode);
        meta.addProperty("errorMessage", errorMessage);
        meta.addProperty("status", "");
        return meta;
    }

    private static Element parseRoot(String xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }
}
