/*
 * Downloads and parses a consent XML document on a background thread, then fills the owner's
 * language spinner from it. doInBackground streams the document into a DOM built from the factory
 * configureFactory returns. It walks the matching elements and stores each one's text in the
 * owner's params map under a key built from its attributes. After each element it rebuilds the
 * owner's sorted language array from the map keys. The returned status string tells onPostExecute
 * whether to show the spinner and scroll view or a server-error toast, and the progress bar is
 * visible in between.
 */
package com.dalvetix.emudhraesignaar.views;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.crypto.CryptoUtils;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.status.StatusValueResult;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XmlLoadTask extends AsyncTask<String, Void, String> {
    final AadhaarConsent owner;

    XmlLoadTask(AadhaarConsent owner) {
        this.owner = owner;
    }

    @Override
    public void onPreExecute() {
        AadhaarConsent.getProgressBar(owner).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground and hides the progress bar whatever status
        // came back.
        AadhaarConsent.getProgressBar(owner).setVisibility(View.GONE);
        // Only this one status string shows the language list; every other return value shows the
        // server-error toast.
        if (result.equalsIgnoreCase(StatusValueResult.xorDecode(""))) {
            // The languages were set from sorted map keys in doInBackground, so the spinner lists
            // them in key order.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(owner, android.R.layout.simple_spinner_item, AadhaarConsent.getLanguages(owner));
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            AadhaarConsent.getLanguageSpinner(owner).setAdapter(arrayAdapter);
            // Preselects a default entry by its decoded name.
            CryptoUtils.selectSpinnerItem(AadhaarConsent.getLanguageSpinner(owner), ReqMeta.xorDecode((Object) ""));
            AadhaarConsent.getScrollView(owner).setVisibility(View.VISIBLE);
        } else {
            CryptoUtils.showDarkToast(owner, owner.getResources().getString(R.string.msg_server_error));
        }
    }

    @Override
    public String doInBackground(String... params) {
        try {
            URL url = new URL("");
            DocumentBuilderFactory docFactory = configureFactory(DocumentBuilderFactory.newInstance());
            docFactory.setNamespaceAware(true);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            // Recoverable parse errors go to XmlErrorHandler, which rethrows them, so parse()
            // fails into the catch below.
            docBuilder.setErrorHandler(new XmlErrorHandler(this));
            Document doc;
            // try-with-resources closes the network stream once parsing finishes or throws.
            try (InputStream stream = url.openStream()) {
                doc = docBuilder.parse(stream);
            }
            Element classElement = doc.getDocumentElement();

            // getElementsByTagName searches all descendants in document order.
            NodeList nodeList = classElement.getElementsByTagName(ReqMeta.xorDecode((Object) ""));

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // Each matched element must carry both attributes read here and on the next line;
                // a missing one throws, and the catch below returns its status string.
                String type = node.getAttributes().getNamedItem(StatusValueResult.xorDecode("")).getNodeValue();
                AadhaarConsent.setResultData(owner, node.getAttributes().getNamedItem(ReqMeta.xorDecode((Object) "")).getNodeValue());
                // The element's text, after the replacement on the next line, is the consent text
                // stored for this entry.
                AadhaarConsent.setConsentText(owner, node.getTextContent());
                AadhaarConsent.setConsentText(owner, AadhaarConsent.getConsentText(owner).replace(StatusValueResult.xorDecode(""), ReqMeta.xorDecode((Object) "")));
                // One attribute value is used directly as the map key. Any other value gets a key
                // joined from that value, the type attribute and two decoded strings, so entries
                // differing only in type get separate keys.
                if (AadhaarConsent.getResultData(owner).equalsIgnoreCase(StatusValueResult.xorDecode(""))) {
                    AadhaarConsent.getParams(owner).put(AadhaarConsent.getResultData(owner), AadhaarConsent.getConsentText(owner));
                } else
                    AadhaarConsent.getParams(owner).put(AadhaarConsent.getResultData(owner) + ReqMeta.xorDecode((Object) "") + type + StatusValueResult.xorDecode(""), AadhaarConsent.getConsentText(owner));

                // The TreeMap copy puts the keys in natural String order before they become the
                // language array.
                Map<String, String> sortedMapConsent = new TreeMap<>(AadhaarConsent.getParams(owner));
                List<String> keys = new ArrayList<String>(sortedMapConsent.keySet());
                AadhaarConsent.setLanguages(owner, keys.toArray(new String[0]));
            }
        } catch (Exception e) {
            // An interruption restores the thread's interrupted flag before returning its own
            // status string.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                return StatusValueResult.xorDecode("");
            }
            return ReqMeta.xorDecode((Object) "");
        }
        return ReqMeta.xorDecode((Object) "");
    }

    /**
     * Returns a new DocumentBuilderFactory with several decoded features set, XInclude and
     * entity-reference expansion turned off, namespaces on and validation off, and a schema from a
     * local file. Each step that a parser may reject is wrapped, so a refused setting is printed
     * or ignored rather than ending the load.
     */
    private DocumentBuilderFactory configureFactory(DocumentBuilderFactory initialFactory) {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // setFeatureSafely prints any feature the parser rejects and carries on with the rest.
        setFeatureSafely(dbf, StatusValueResult.xorDecode(""), true);
        setFeatureSafely(dbf, ReqMeta.xorDecode((Object) ""), false);
        setFeatureSafely(dbf, StatusValueResult.xorDecode(""), false);
        setFeatureSafely(dbf, ReqMeta.xorDecode((Object) ""), false);
        setFeatureSafely(dbf, StatusValueResult.xorDecode(""), true);

        // The empty catch blocks let parsers that reject these setters keep their defaults.
        try {
            dbf.setXIncludeAware(false);
        } catch (Exception e) {
        }
        try {
            dbf.setExpandEntityReferences(false);
        } catch (Exception e) {
        }

        dbf.setNamespaceAware(true);
        dbf.setValidating(false);

        try {
            dbf.setFeature(ReqMeta.xorDecode((Object) ""), true);
        } catch (Exception e) {
            System.err.println(StatusValueResult.xorDecode("") + e.getMessage());
        }

        try {
            // If the schema cannot be created, the error is printed and the factory is returned
            // without a schema.
            dbf.setSchema(SchemaFactory.newInstance(ReqMeta.xorDecode((Object) "")).newSchema(new File(StatusValueResult.xorDecode(""))));
        } catch (Exception e) {
            System.err.println(ReqMeta.xorDecode((Object) "") + e.getMessage());
        }

        return dbf;
    }

    private void runSafely(Runnable runnable, String errorMessage) {
        try {
            runnable.run();
        } catch (UnsupportedOperationException e) {
            System.err.println(StatusValueResult.xorDecode("") + errorMessage);

        } catch (IllegalArgumentException e) {
            System.err.println(ReqMeta.xorDecode((Object) "") + errorMessage);
        }
    }

    /**
     * Catches ParserConfigurationException, which setFeature throws for a feature it does not
     * support, and UnsupportedOperationException, printing each with its own prefix and the
     * feature name.
     */
    private void setFeatureSafely(DocumentBuilderFactory dbf, String feature, boolean value) {
        try {
            dbf.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            System.err.println(StatusValueResult.xorDecode("") + feature);

        } catch (UnsupportedOperationException e) {
            System.err.println(ReqMeta.xorDecode((Object) "") + feature);
        }
    }
}
