package com.dalvetix.emudhraesignaar.crypto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.models.response.status.StatusValueResult;
import com.dalvetix.emudhraesignaar.utils.PrefsHelper;
import com.dalvetix.emudhraesignaar.views.XmlErrorHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility methods for encryption, certificate loading, XML handling and
 * small UI helpers.
 */
public class CryptoUtils {

    public static final int GCM_TAG_BITS = 128;
    public static final int KEY_BITS = 256;
    public static final int NONCE_BITS = 96;
    public static final int BLOCK_BITS = 128;
    public static final String EMPTY_STRING = "";
    public static final String BLANK_STRING = "";
    public static final Provider bcProvider = new BouncyCastleProvider();
    static TransformerFactory transformerFactory = TransformerFactory.newInstance();

    private CryptoUtils() {
        throw new UnsupportedOperationException(StatusValueResult.xorDecode(""));
    }

    /**
     * Writes an empty-keyed preference and resets {@link AppConstants#certificatePath}.
     *
     * @param activity active context
     * @return always {@code true}
     */
    public static boolean clearSession(Context activity) {
        PrefsHelper.savePreference(activity, "", StatusValueResult.xorDecode(""));
        AppConstants.certificatePath = "";
        return true;
    }

    // =========================================================================
    // Certificate Loader
    // =========================================================================

    /**
     * Loads an X.509 certificate from the app's assets.
     *
     * @param ctx  Android context (for AssetManager)
     * @param path asset file path
     * @return parsed {@link X509Certificate}
     * @throws GeneralSecurityException on parse errors
     * @throws IOException              on I/O errors
     */
    private static X509Certificate loadCertificateFromAssets(Context ctx, String path)
            throws GeneralSecurityException, IOException {
        try (InputStream raw = ctx.getAssets().open(path);
             ByteArrayOutputStream buf = new ByteArrayOutputStream()) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = raw.read(chunk)) != -1) buf.write(chunk, 0, n);
            try (InputStream in = new ByteArrayInputStream(buf.toByteArray())) {
                return (X509Certificate) CertificateFactory.getInstance(StatusValueResult.xorDecode("")).generateCertificate(in);
            }
        }
    }

    /**
     * Parses an XML string into a {@link Document} with a hardened parser configuration.
     *
     * @param xml raw XML string
     * @return parsed DOM Document
     * @throws ParserConfigurationException if the parser configuration fails
     * @throws IOException                  on I/O errors
     * @throws SAXException                 on XML parse errors
     */
    public static Document parseSecureXml(String xml)
            throws ParserConfigurationException, IOException, SAXException {
        if (xml == null) throw new SAXException(StatusValueResult.xorDecode(""));
        if (xml.length() > 2_097_152) throw new SAXException(StatusValueResult.xorDecode(""));

        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();

        setFeatureSafely(f, StatusValueResult.xorDecode(""), true);
        setFeatureSafely(f, StatusValueResult.xorDecode(""), true);
        setFeatureSafely(f, StatusValueResult.xorDecode(""), false);
        setFeatureSafely(f, StatusValueResult.xorDecode(""), false);
        setFeatureSafely(f, StatusValueResult.xorDecode(""), false);

        try {
            f.setAttribute(StatusValueResult.xorDecode(""), "");
        } catch (Exception e) {
            System.err.println(StatusValueResult.xorDecode("") + e.getMessage());
        }

        try {
            System.setProperty(StatusValueResult.xorDecode(""), "");
            System.setProperty(StatusValueResult.xorDecode(""), "");
        } catch (Exception ignored) {
        }

        try {
            f.setXIncludeAware(false);
        } catch (Exception e) {
            System.err.println(StatusValueResult.xorDecode("") + e.getMessage());
        }

        try {
            f.setExpandEntityReferences(false);
        } catch (Exception e) {
            System.err.println(StatusValueResult.xorDecode("") + e.getMessage());
        }

        f.setNamespaceAware(false);
        f.setValidating(false);

        try {
            f.setFeature(StatusValueResult.xorDecode(""), true);
        } catch (ParserConfigurationException e) {
            System.err.println(StatusValueResult.xorDecode("") + e.getMessage());
        }

        try {
            SchemaFactory sf = SchemaFactory.newInstance(StatusValueResult.xorDecode(""));
            Schema schema = sf.newSchema(new File(StatusValueResult.xorDecode("")));
            f.setSchema(schema);
        } catch (Exception e) {
            System.err.println(StatusValueResult.xorDecode("") + e.getMessage());
        }

        DocumentBuilder b = f.newDocumentBuilder();

        // External entities always resolve to empty content
        b.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        b.setErrorHandler(new XmlErrorHandler());
        try (StringReader sr = new StringReader(xml)) {
            return b.parse(new InputSource(sr));
        }
    }

    /**
     * Generates a request ID from the current timestamp and a random number.
     *
     * @return request identifier
     */
    public static String generateRequestId() {
        Random random = new SecureRandom();
        return currentTimestamp() + (1000 + random.nextInt(2000));
    }

    /**
     * Sets a boolean feature on a {@link DocumentBuilderFactory}, logging
     * instead of failing when the parser does not support it.
     */
    private static void setFeatureSafely(DocumentBuilderFactory f, String feature, boolean value) {
        try {
            f.setFeature(feature, value);
        } catch (ParserConfigurationException | UnsupportedOperationException e) {
            System.err.println(StatusValueResult.xorDecode("") + feature + StatusValueResult.xorDecode("") + e.getMessage());
        } catch (Exception e) {
            System.err.println(StatusValueResult.xorDecode("") + feature + StatusValueResult.xorDecode("") + e.getMessage());
        }
    }

    /**
     * Writes an empty preference value and resets {@link AppConstants#certificatePath}.
     *
     * @param activity application context
     * @return always {@code true}
     */
    public static boolean resetSession(Context activity) {
        PrefsHelper.savePreference(activity, "", "");
        AppConstants.certificatePath = "";
        return true;
    }

    /**
     * Displays a dark-themed toast notification with the given message.
     *
     * @param activity activity context
     * @param msg      message text
     */
    public static void showDarkToast(Context activity, String msg) {
        View layout = LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.component_dark_toast_msg, (ViewGroup) ((Activity) activity).findViewById(R.id.ll_toast_msg));
        AppCompatTextView txt = layout.findViewById(R.id.tv_toast_msg);
        txt.setText(msg);
        Toast t = new Toast(activity);
        t.setDuration(Toast.LENGTH_LONG);
        t.setView(layout);
        t.show();
    }

    /**
     * Returns the current time as a formatted string in a fixed time zone.
     *
     * @return formatted timestamp string
     */
    public static String currentTimestamp() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(StatusValueResult.xorDecode(""));
        sdf.setTimeZone(TimeZone.getTimeZone(StatusValueResult.xorDecode("")));
        return sdf.format(d);
    }

    /**
     * Encrypts data with the public key of a certificate bundled in the assets.
     *
     * @param data     raw input bytes
     * @param ctx      Android context
     * @param certPath asset path to the X.509 certificate
     * @return encrypted bytes
     */
    public static byte[] encryptWithPublicKey(byte[] data, Context ctx, String certPath) throws Exception {
        X509Certificate cert = loadCertificateFromAssets(ctx, certPath);
        PublicKey key = cert.getPublicKey();
        Cipher c = Cipher.getInstance(StatusValueResult.xorDecode(""), bcProvider);
        c.init(Cipher.ENCRYPT_MODE, key);
        return c.doFinal(data);
    }

    // =========================================================================
    // AES-GCM Encrypt-and-Pack Pipeline
    // =========================================================================

    /** Extracts a 12-byte IV slice from a UTF-8 string. */
    public static byte[] toIvBytes(String s) {
        return lastBytes(s, NONCE_BITS / Byte.SIZE);
    }

    /**
     * AES-GCM processor — used for both encryption ({@code encrypt=true})
     * and decryption ({@code encrypt=false})
     */
    public static byte[] aesGcmProcess(boolean encrypt, byte[] key, byte[] iv,
                                       byte[] aad, byte[] input)
            throws org.bouncycastle.crypto.InvalidCipherTextException {
        AEADParameters params = new AEADParameters(
                new KeyParameter(key), GCM_TAG_BITS, iv, aad);
        GCMBlockCipher cipher = new GCMBlockCipher(new AESEngine());
        cipher.init(encrypt, params);
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int len = cipher.processBytes(input, 0, input.length, out, 0);
        cipher.doFinal(out, len);
        return out;
    }

    /**
     * Returns the expiry date of a bundled certificate as a formatted string.
     *
     * @param context  Android context
     * @param certPath asset path to the certificate
     * @return formatted expiry date string
     */
    public static String getCertificateExpiry(
            Context context,
            String certPath)
            throws CertificateException, IOException {

        X509Certificate x509PublicKeyCertificate = readCertificate(context, certPath);
        return formatDate(x509PublicKeyCertificate.getNotAfter());

    }

    /** Returns the last {@code maxLen} bytes of the UTF-8 encoding of {@code s}. */
    public static byte[] lastBytes(String s, int maxLen) {
        byte[] all = s.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOfRange(all, all.length - maxLen, all.length);
    }

    /**
     * Selects a {@link Spinner} item whose text matches the given string.
     *
     * @param spinner target spinner
     * @param text    text to match (case-insensitive)
     */
    public static void selectSpinnerItem(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(text)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /** Encodes raw bytes to a Base64 string with no line breaks. */
    public static String encodeBase64(byte[] data) {
        return new String(Base64.encode(data));
    }

    /** Shows or hides (GONE) every non-null view. */
    public static void setViewsVisible(boolean visible, View... views) {
        for (View view : views) {
            if (view != null) {
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    // =========================================================================
    // Pack Layout:  [timestamp UTF-8 bytes][AES ciphertext][GCM tag]
    // =========================================================================

    /**
     * Encrypts {@code plaintext} with the AES key and prepends the timestamp.
     *
     * <ol>
     *   <li>IV  = last 12 bytes of UTF-8(timestamp)</li>
     *   <li>AAD = last 16 bytes of UTF-8(timestamp)</li>
     *   <li>Ciphertext = AES-GCM(aesKey, iv, aad, plaintext)</li>
     *   <li>Pack = UTF-8(timestamp) ‖ ciphertext ‖ GCM-tag</li>
     * </ol>
     */
    public static byte[] encryptAndPack(byte[] plaintext, byte[] aesKey, String timestamp)
            throws org.bouncycastle.crypto.InvalidCipherTextException {

        byte[] ciphertextWithTag = aesGcmProcess(
                true, aesKey,
                toIvBytes(timestamp),
                toAadBytes(timestamp),
                plaintext);

        byte[] tsBytes = timestamp.getBytes(StandardCharsets.UTF_8);
        byte[] packed = new byte[tsBytes.length + ciphertextWithTag.length];
        System.arraycopy(tsBytes, 0, packed, 0, tsBytes.length);
        System.arraycopy(ciphertextWithTag, 0, packed, tsBytes.length, ciphertextWithTag.length);
        return packed;
    }

    /** Extracts a 16-byte AAD slice from a UTF-8 string. */
    public static byte[] toAadBytes(String s) {
        return lastBytes(s, BLOCK_BITS / Byte.SIZE);
    }

    /**
     * Encrypts {@code payload} with the public key of a certificate bundled in the assets.
     */
    public static byte[] wrapWithPublicKey(byte[] payload, Context context, String certPath)
            throws Exception {

        X509Certificate x509PublicKeyCertificate = loadCertificateFromAssets(context, certPath);
        PublicKey k = x509PublicKeyCertificate.getPublicKey();
        Cipher c = Cipher.getInstance("", bcProvider);
        c.init(Cipher.ENCRYPT_MODE, k);
        return c.doFinal(payload);
    }

    /** Formats a {@link Date}; returns {@code null} if formatting fails. */
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(StatusValueResult.xorDecode(""));
        try {
            return sdf.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean clearStoredData(Context activity) {

        PrefsHelper.savePreference(activity, "", StatusValueResult.xorDecode(""));
        AppConstants.certificatePath = "";
        return true;

    }

    /**
     * Converts a {@link Document} back to an XML string.
     *
     * @param doc Document object
     * @return XML String
     * @throws TransformerException TransformerFactory Exception
     */
    public static String documentToString(Document doc)
            throws TransformerException {

        TransformerFactory tf = TransformerFactory.newInstance();
        try {
            tf.setFeature(StatusValueResult.xorDecode(""), true);
        } catch (TransformerConfigurationException e) {
            System.err.println(StatusValueResult.xorDecode("") + e.getMessage());
        }
        try {
            tf.setAttribute(StatusValueResult.xorDecode(""), "");
        } catch (IllegalArgumentException e) {
            System.err.println(StatusValueResult.xorDecode("") + e.getMessage());
        }
        try {
            tf.setAttribute(StatusValueResult.xorDecode(""), "");
        } catch (IllegalArgumentException e) {
            System.err.println(StatusValueResult.xorDecode("") + e.getMessage());
        }

        Transformer t = tf.newTransformer();
        t.setOutputProperty(StatusValueResult.xorDecode(""), StatusValueResult.xorDecode(""));
        t.setOutputProperty(StatusValueResult.xorDecode(""), StatusValueResult.xorDecode(""));
        StringWriter sw = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString();
    }

    public static void showAlertDialog(Context context, String msg) {

        try {

            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
            localBuilder.setView(layout);

            AppCompatTextView alertTxt = layout.findViewById(R.id.tv_alert_msg);
            AppCompatButton okBtn = layout.findViewById(R.id.btn_dialog_ok);

            alertTxt.setText(msg);

            final AlertDialog alertDialog = localBuilder.create();

            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            alertDialog.setCancelable(false);
            alertDialog.show();

            okBtn.setOnClickListener(v -> alertDialog.cancel());
            okBtn.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        } catch (Exception ignored) {

            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

        }

    }

    /** Serializes the first element with the given tag name to an XML string. */
    public static String nodeToString(Document doc, String tagName) {
        try {
            Transformer t = transformerFactory.newTransformer();
            t.setOutputProperty(StatusValueResult.xorDecode(""), StatusValueResult.xorDecode(""));
            DOMSource source = new DOMSource(doc.getElementsByTagName(tagName).item(0));
            StringWriter sw = new StringWriter();
            t.transform(source, new StreamResult(sw));
            return sw.toString();
        } catch (Exception e) {
            throw new RuntimeException(StatusValueResult.xorDecode(""));
        }
    }

    /** Evaluates an XPath expression against a document and resets the XPath afterwards. */
    public static String evaluateXPath(XPath xPath, String expression, Document doc)
            throws XPathExpressionException {
        String result = xPath.compile(expression).evaluate(doc);
        xPath.reset();
        return result;
    }

    /**
     * Generates a random 256-bit secret key.
     *
     * @return raw encoded key bytes
     */
    public static byte[] generateSecretKey() throws NoSuchAlgorithmException {
        KeyGenerator kg = KeyGenerator.getInstance(StatusValueResult.xorDecode(""), bcProvider);
        kg.init(KEY_BITS);
        return kg.generateKey().getEncoded();
    }

    /**
     * Computes a message digest of a byte array using Bouncy Castle.
     *
     * @param data input bytes
     * @return digest bytes
     */
    public static byte[] digestBytes(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("", bcProvider);
            md.reset();
            return md.digest(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // =========================================================================
    // Timestamp
    // =========================================================================

    public static String currentFormattedTime() {

        TimeZone tz = TimeZone.getTimeZone(StatusValueResult.xorDecode(""));
        DateFormat df = new SimpleDateFormat(StatusValueResult.xorDecode(""));
        df.setTimeZone(tz);
        return df.format(new Date());
    }

    public static X509Certificate readCertificate(
            Context context,
            String certPath)
            throws IOException, CertificateException {
        try (InputStream in = context.getAssets().open(certPath)) {
            X509Certificate x509PublicKeyCertificate;
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[4096];
                while ((nRead = in.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                InputStream certificateIS = new ByteArrayInputStream(buffer.toByteArray());
                x509PublicKeyCertificate = (X509Certificate) CertificateFactory.getInstance(StatusValueResult.xorDecode("")).generateCertificate(certificateIS);
                certificateIS.close();
                buffer.close();
            }
            return x509PublicKeyCertificate;
        }
    }
}
