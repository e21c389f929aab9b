/*
 * Builds PidOptions XML request strings in six fixed variants, each a static method that creates a
 * fresh DOM Document, fills it with a hard-coded tree and serialises it through
 * CryptoUtils.documentToString. Every variant shares one shape: a PidOptions root carrying an
 * attribute set to 1.0, one options child element with counter, format and timeout attributes, and
 * a CustOpts element holding zero to three Param children, each with a key and a value attribute;
 * some variants add an extra empty element before CustOpts. Many element and attribute names, and
 * some values, come from StatusValueResult.xorDecode at call time rather than from literals. No
 * state is kept between calls, and any failure comes back as the plain string Error Occurred
 * rather than an exception.
 */
package com.dalvetix.emudhraesignaar.models;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.dalvetix.emudhraesignaar.crypto.CryptoUtils;
import com.dalvetix.emudhraesignaar.models.response.status.StatusValueResult;

/**
 * Holds only static builders with no fields, so concurrent calls never share state; each call
 * works on its own Document.
 */
public class PidOptionsBuilder {

	/**
	 * Throws on every call, so the class cannot be instantiated, not even through reflection that
	 * makes this constructor accessible; the message text is produced by
	 * StatusValueResult.xorDecode.
	 */
	private PidOptionsBuilder() {
	    throw new UnsupportedOperationException(StatusValueResult.xorDecode(""));
	}

    /**
     * Fullest variant: three Param entries under CustOpts, iCount and iType set to empty strings,
     * no pCount attribute, and a timeout whose value comes from xorDecode rather than a literal.
     * deviceCode is the first attribute placed on the options element and pidVersion one of the
     * last; neither argument is checked before it is written. Returns the serialised XML, or Error
     * Occurred if building or serialising throws.
     */
    public static String buildPidOptionsFull(String pidVersion, String deviceCode) {
        try {
            // A new factory, builder and document are made on every call and nothing is cached, so
            // a parser configuration failure shows up here and ends in the catch below.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element pidOptions = doc.createElement("PidOptions");
            doc.appendChild(pidOptions);

            // This root attribute is 1.0 in every variant; only its value is a literal, while its
            // name is decoded.
            Attr ver = doc.createAttribute(StatusValueResult.xorDecode(""));
            ver.setValue("1.0");
            pidOptions.setAttributeNode(ver);

            // Options element that receives every counter and device attribute below; it is
            // attached to the root before its attributes are added, which DOM permits because
            // attributes can be set on a node already in the tree.
            Element opts = doc.createElement(StatusValueResult.xorDecode(""));
            pidOptions.appendChild(opts);

            // The caller's deviceCode is stored exactly as passed, with no check for null or empty
            // input.
            Attr deviceCodeAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            deviceCodeAttr.setValue(deviceCode);
            opts.setAttributeNode(deviceCodeAttr);

            // fCount is 1 here and in the Minimal, WithFType and Basic variants, but 0 in
            // WithParams and WithICount.
            Attr fCount = doc.createAttribute("fCount");
            fCount.setValue("1");
            opts.setAttributeNode(fCount);

            Attr fType = doc.createAttribute("fType");
            fType.setValue(StatusValueResult.xorDecode(""));
            opts.setAttributeNode(fType);

            // Unlike all other variants, iCount and iType are empty strings here rather than 0.
            Attr iCount = doc.createAttribute("iCount");
            iCount.setValue("");
            opts.setAttributeNode(iCount);

            Attr iType = doc.createAttribute("iType");
            iType.setValue("");
            opts.setAttributeNode(iType);

            Attr format = doc.createAttribute("format");
            format.setValue("0");
            opts.setAttributeNode(format);

            Attr blankNameAttr = doc.createAttribute("");
            blankNameAttr.setValue(StatusValueResult.xorDecode(""));
            opts.setAttributeNode(blankNameAttr);

            // Only this variant decodes the timeout value; Minimal, WithFType, Basic and
            // WithICount use the literal 40000 and WithParams an empty string.
            Attr timeout = doc.createAttribute("timeout");
            timeout.setValue(StatusValueResult.xorDecode(""));
            opts.setAttributeNode(timeout);

            Attr emptyAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            emptyAttr.setValue("");
            opts.setAttributeNode(emptyAttr);

            Attr pidVersionAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            pidVersionAttr.setValue(pidVersion);
            opts.setAttributeNode(pidVersionAttr);

            // Fixed UNKNOWN marker, present in every variant except WithFType and WithParams.
            Attr unknownAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            unknownAttr.setValue("UNKNOWN");
            opts.setAttributeNode(unknownAttr);

            // CustOpts is kept as a Node because only appendChild is called on it; the Param
            // children are appended one by one, so their document order matches the order built
            // here.
            Node customOpts = doc.createElement("CustOpts");
            pidOptions.appendChild(customOpts);

            // Each Param gets a key attribute with a decoded name and value, then a value
            // attribute.
            Element param = doc.createElement("Param");
            customOpts.appendChild(param);

            Attr key = doc.createAttribute(StatusValueResult.xorDecode(""));
            key.setValue(StatusValueResult.xorDecode(""));
            param.setAttributeNode(key);

            Attr value = doc.createAttribute("value");
            value.setValue(StatusValueResult.xorDecode(""));
            param.setAttributeNode(value);

            Element param2 = doc.createElement("Param");
            customOpts.appendChild(param2);

            Attr key2 = doc.createAttribute(StatusValueResult.xorDecode(""));
            key2.setValue(StatusValueResult.xorDecode(""));
            param2.setAttributeNode(key2);

            Attr value2 = doc.createAttribute("value");
            value2.setValue(StatusValueResult.xorDecode(""));
            param2.setAttributeNode(value2);

            Element param3 = doc.createElement("Param");
            customOpts.appendChild(param3);

            Attr key3 = doc.createAttribute(StatusValueResult.xorDecode(""));
            key3.setValue(StatusValueResult.xorDecode(""));
            param3.setAttributeNode(key3);

            // The third Param is the only one in this method whose value is a literal, 1.
            Attr value3 = doc.createAttribute("value");
            value3.setValue("1");
            param3.setAttributeNode(value3);

            // Serialisation is delegated to CryptoUtils; an exception thrown there also lands in
            // the catch below.
            return CryptoUtils.documentToString(doc);
        } catch (Exception e) {
            // Any exception, whatever its type, ends here: callers receive the literal Error
            // Occurred instead of an exception, so they must compare the result with that string
            // to detect failure.
            return "Error Occurred";
        }
    }

    /**
     * Differs from Full by using 0 for iCount, adding pCount 0, a literal timeout of 40000, an
     * extra element between the options element and CustOpts, and a single Param whose key and
     * value are both empty literals.
     */
    public static String buildPidOptionsMinimal(String pidVersion, String deviceCode) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element pidOptions = doc.createElement("PidOptions");
            doc.appendChild(pidOptions);

            Attr ver = doc.createAttribute(StatusValueResult.xorDecode(""));
            ver.setValue("1.0");
            pidOptions.setAttributeNode(ver);

            Element opts = doc.createElement(StatusValueResult.xorDecode(""));
            pidOptions.appendChild(opts);

            Attr deviceCodeAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            deviceCodeAttr.setValue(deviceCode);
            opts.setAttributeNode(deviceCodeAttr);

            Attr fCount = doc.createAttribute("fCount");
            fCount.setValue("1");
            opts.setAttributeNode(fCount);

            Attr fType = doc.createAttribute("fType");
            fType.setValue(StatusValueResult.xorDecode(""));
            opts.setAttributeNode(fType);

            Attr iCount = doc.createAttribute("iCount");
            // iCount and pCount are both 0 here, which is the same as in WithFType and Basic.
            iCount.setValue("0");
            opts.setAttributeNode(iCount);

            Attr pCount = doc.createAttribute("pCount");
            pCount.setValue("0");
            opts.setAttributeNode(pCount);

            Attr format = doc.createAttribute("format");
            format.setValue("0");
            opts.setAttributeNode(format);

            Attr blankNameAttr = doc.createAttribute("");
            blankNameAttr.setValue(StatusValueResult.xorDecode(""));
            opts.setAttributeNode(blankNameAttr);

            Attr timeout = doc.createAttribute("timeout");
            timeout.setValue("40000");
            opts.setAttributeNode(timeout);

            Attr emptyAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            emptyAttr.setValue("");
            opts.setAttributeNode(emptyAttr);

            Attr pidVersionAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            pidVersionAttr.setValue(pidVersion);
            opts.setAttributeNode(pidVersionAttr);

            Attr unknownAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            unknownAttr.setValue("UNKNOWN");
            opts.setAttributeNode(unknownAttr);

            // Extra element with a decoded name and no attributes or children; appended after the
            // options element, so the root's child order is options, this element, then CustOpts.
            Element extraElement = doc.createElement(StatusValueResult.xorDecode(""));
            pidOptions.appendChild(extraElement);

            Node customOpts = doc.createElement("CustOpts");
            pidOptions.appendChild(customOpts);

            Element param = doc.createElement("Param");
            customOpts.appendChild(param);

            Attr key = doc.createAttribute(StatusValueResult.xorDecode(""));
            // Key and value are empty literals here, whereas WithFType gives its single Param a
            // decoded key and value.
            key.setValue("");
            param.setAttributeNode(key);

            Attr value = doc.createAttribute("value");
            value.setValue("");
            param.setAttributeNode(value);

            return CryptoUtils.documentToString(doc);
        } catch (Exception e) {
            return "Error Occurred";
        }
    }

    /**
     * Lets the caller choose fType, while the other counters match Minimal. deviceCode is set last
     * on the options element instead of first, and this is the only deviceCode variant without the
     * UNKNOWN attribute. For example, passing fType "2" writes fType="2" where the other builders
     * write a decoded or fixed value.
     */
    public static String buildPidOptionsWithFType(String pidVersion, String deviceCode, String fType) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element pidOptions = doc.createElement("PidOptions");
            doc.appendChild(pidOptions);

            Attr ver = doc.createAttribute(StatusValueResult.xorDecode(""));
            ver.setValue("1.0");
            pidOptions.setAttributeNode(ver);

            Element opts = doc.createElement(StatusValueResult.xorDecode(""));
            pidOptions.appendChild(opts);

            Attr fCount = doc.createAttribute("fCount");
            fCount.setValue("1");
            opts.setAttributeNode(fCount);

            Attr fTypeAttr = doc.createAttribute("fType");
            // The caller's fType is written unchecked, so an empty string yields an empty fType
            // attribute.
            fTypeAttr.setValue(fType);
            opts.setAttributeNode(fTypeAttr);

            Attr iCount = doc.createAttribute("iCount");
            iCount.setValue("0");
            opts.setAttributeNode(iCount);

            Attr pCount = doc.createAttribute("pCount");
            pCount.setValue("0");
            opts.setAttributeNode(pCount);

            Attr format = doc.createAttribute("format");
            format.setValue("0");
            opts.setAttributeNode(format);

            Attr blankNameAttr = doc.createAttribute("");
            blankNameAttr.setValue(StatusValueResult.xorDecode(""));
            opts.setAttributeNode(blankNameAttr);

            Attr timeout = doc.createAttribute("timeout");
            timeout.setValue("40000");
            opts.setAttributeNode(timeout);

            Attr empty = doc.createAttribute(StatusValueResult.xorDecode(""));
            empty.setValue("");
            opts.setAttributeNode(empty);

            Attr pidVersionAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            pidVersionAttr.setValue(pidVersion);
            opts.setAttributeNode(pidVersionAttr);

            // Added after pidVersion here, while the other deviceCode variants add it first; DOM
            // attribute maps are not kept in any particular order, so code reading the output
            // should not rely on attribute position.
            Attr deviceCodeAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            deviceCodeAttr.setValue(deviceCode);
            opts.setAttributeNode(deviceCodeAttr);

            Element extraElement = doc.createElement(StatusValueResult.xorDecode(""));
            pidOptions.appendChild(extraElement);

            Node customOpts = doc.createElement("CustOpts");
            pidOptions.appendChild(customOpts);

            Element param = doc.createElement("Param");
            customOpts.appendChild(param);

            // Unlike Minimal and WithICount, both the key and the value of this Param come from
            // xorDecode.
            Attr key = doc.createAttribute(StatusValueResult.xorDecode(""));
            key.setValue(StatusValueResult.xorDecode(""));
            param.setAttributeNode(key);

            Attr value = doc.createAttribute("value");
            value.setValue(StatusValueResult.xorDecode(""));
            param.setAttributeNode(value);

            return CryptoUtils.documentToString(doc);
        } catch (Exception e) {
            return "Error Occurred";
        }
    }

    /**
     * Same options element as Minimal, including pCount 0, timeout 40000 and UNKNOWN, plus the
     * extra element, but CustOpts is left empty with no Param children.
     */
    public static String buildPidOptionsBasic(String pidVersion, String deviceCode) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element pidOptions = doc.createElement("PidOptions");
            doc.appendChild(pidOptions);

            Attr ver = doc.createAttribute(StatusValueResult.xorDecode(""));
            ver.setValue("1.0");
            pidOptions.setAttributeNode(ver);

            Element opts = doc.createElement(StatusValueResult.xorDecode(""));
            pidOptions.appendChild(opts);

            Attr deviceCodeAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            deviceCodeAttr.setValue(deviceCode);
            opts.setAttributeNode(deviceCodeAttr);

            Attr fCount = doc.createAttribute("fCount");
            fCount.setValue("1");
            opts.setAttributeNode(fCount);

            Attr fType = doc.createAttribute("fType");
            fType.setValue(StatusValueResult.xorDecode(""));
            opts.setAttributeNode(fType);

            Attr iCount = doc.createAttribute("iCount");
            iCount.setValue("0");
            opts.setAttributeNode(iCount);

            Attr pCount = doc.createAttribute("pCount");
            pCount.setValue("0");
            opts.setAttributeNode(pCount);

            Attr format = doc.createAttribute("format");
            format.setValue("0");
            opts.setAttributeNode(format);

            Attr blankNameAttr = doc.createAttribute("");
            blankNameAttr.setValue(StatusValueResult.xorDecode(""));
            opts.setAttributeNode(blankNameAttr);

            Attr timeout = doc.createAttribute("timeout");
            timeout.setValue("40000");
            opts.setAttributeNode(timeout);

            Attr emptyAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            emptyAttr.setValue("");
            opts.setAttributeNode(emptyAttr);

            Attr pidVersionAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            pidVersionAttr.setValue(pidVersion);
            opts.setAttributeNode(pidVersionAttr);

            Attr unknownAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            unknownAttr.setValue("UNKNOWN");
            opts.setAttributeNode(unknownAttr);

            Element extraElement = doc.createElement(StatusValueResult.xorDecode(""));
            pidOptions.appendChild(extraElement);

            // The empty CustOpts is still emitted; it is typed as Element here where the others
            // use Node, which has no effect on the output.
            Element custOpts = doc.createElement("CustOpts");
            pidOptions.appendChild(custOpts);

            return CryptoUtils.documentToString(doc);
        } catch (Exception e) {
            return "Error Occurred";
        }
    }

    /**
     * Only variant without a deviceCode argument; its fourth argument becomes a second root
     * attribute instead. Counters are fCount 0, fType 0, iCount 0, iType 0 and pCount 1, the
     * timeout is empty, and the three Params carry key1, a decoded value and key2. Despite their
     * names, key1 and key2 go into value attributes, not keys: key1 "A" and key2 "B" give Param
     * values A, then the decoded value, then B.
     */
    public static String buildPidOptionsWithParams(String pidVersion, String key1, String key2, String rootAttrValue) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element pidOptions = doc.createElement("PidOptions");
            doc.appendChild(pidOptions);

            Attr ver = doc.createAttribute(StatusValueResult.xorDecode(""));
            ver.setValue("1.0");
            pidOptions.setAttributeNode(ver);

            // The root gets a second attribute only in this variant; rootAttrValue is written
            // without any check.
            Attr rootAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            rootAttr.setValue(rootAttrValue);
            pidOptions.setAttributeNode(rootAttr);

            Element opts = doc.createElement(StatusValueResult.xorDecode(""));
            pidOptions.appendChild(opts);

            Attr fCount = doc.createAttribute("fCount");
            fCount.setValue("0");
            opts.setAttributeNode(fCount);

            Attr fType = doc.createAttribute("fType");
            fType.setValue("0");
            opts.setAttributeNode(fType);

            Attr iCount = doc.createAttribute("iCount");
            iCount.setValue("0");
            opts.setAttributeNode(iCount);

            Attr iType = doc.createAttribute("iType");
            iType.setValue("0");
            opts.setAttributeNode(iType);

            Attr pCount = doc.createAttribute("pCount");
            // pCount is 1 only in this variant; all others that set it use 0.
            pCount.setValue("1");
            opts.setAttributeNode(pCount);

            // Attribute fixed at 0, which only this variant and WithICount set.
            Attr zeroAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            zeroAttr.setValue("0");
            opts.setAttributeNode(zeroAttr);

            Attr format = doc.createAttribute("format");
            format.setValue("0");
            opts.setAttributeNode(format);

            Attr blankNameAttr = doc.createAttribute("");
            blankNameAttr.setValue(StatusValueResult.xorDecode(""));
            opts.setAttributeNode(blankNameAttr);

            Attr timeoutAttr = doc.createAttribute("timeout");
            // Empty timeout here, where other variants use 40000 or a decoded value.
            timeoutAttr.setValue("");
            opts.setAttributeNode(timeoutAttr);

            Attr emptyAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            emptyAttr.setValue("");
            opts.setAttributeNode(emptyAttr);

            Attr pidVersionAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            pidVersionAttr.setValue(pidVersion);
            opts.setAttributeNode(pidVersionAttr);

            // The last options attribute is empty here, where most variants set UNKNOWN.
            Attr trailingEmptyAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            trailingEmptyAttr.setValue("");
            opts.setAttributeNode(trailingEmptyAttr);

            // No extra element sits between the options element and CustOpts in this variant, as
            // in Full.
            Node customOpts = doc.createElement("CustOpts");
            pidOptions.appendChild(customOpts);

            Element param1 = doc.createElement("Param");
            customOpts.appendChild(param1);

            Attr key1Attr = doc.createAttribute(StatusValueResult.xorDecode(""));
            key1Attr.setValue(StatusValueResult.xorDecode(""));
            param1.setAttributeNode(key1Attr);

            Attr value1Attr = doc.createAttribute("value");
            // key1 fills the value of the first Param, whose key is decoded.
            value1Attr.setValue(key1);
            param1.setAttributeNode(value1Attr);

            Element param2 = doc.createElement("Param");
            customOpts.appendChild(param2);

            Attr key2Attr = doc.createAttribute(StatusValueResult.xorDecode(""));
            key2Attr.setValue(StatusValueResult.xorDecode(""));
            param2.setAttributeNode(key2Attr);

            Attr value2Attr = doc.createAttribute("value");
            value2Attr.setValue(StatusValueResult.xorDecode(""));
            param2.setAttributeNode(value2Attr);

            Element param3 = doc.createElement("Param");
            customOpts.appendChild(param3);

            Attr key3Attr = doc.createAttribute(StatusValueResult.xorDecode(""));
            key3Attr.setValue(StatusValueResult.xorDecode(""));
            param3.setAttributeNode(key3Attr);

            Attr value3Attr = doc.createAttribute("value");
            // key2 goes into the third Param, not the second; the second keeps a decoded value.
            value3Attr.setValue(key2);
            param3.setAttributeNode(value3Attr);

            return CryptoUtils.documentToString(doc);
        } catch (Exception e) {
            return "Error Occurred";
        }
    }

    /**
     * Like Minimal but with the counters swapped: fCount and fType are 0 and iCount is 1, plus
     * iType 0, pCount 0 and the extra 0-valued attribute also used by WithParams. Timeout,
     * UNKNOWN, the extra element and the single empty Param match Minimal.
     */
    public static String buildPidOptionsWithICount(String pidVersion, String deviceCode) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element pidOptions = doc.createElement("PidOptions");
            doc.appendChild(pidOptions);

            Attr ver = doc.createAttribute(StatusValueResult.xorDecode(""));
            ver.setValue("1.0");
            pidOptions.setAttributeNode(ver);

            Element opts = doc.createElement(StatusValueResult.xorDecode(""));
            pidOptions.appendChild(opts);

            Attr deviceCodeAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            deviceCodeAttr.setValue(deviceCode);
            opts.setAttributeNode(deviceCodeAttr);

            Attr fCount = doc.createAttribute("fCount");
            fCount.setValue("0");
            opts.setAttributeNode(fCount);

            Attr fType = doc.createAttribute("fType");
            fType.setValue("0");
            opts.setAttributeNode(fType);

            Attr iCount = doc.createAttribute("iCount");
            // This is the only variant with a nonzero iCount; Full uses an empty string and the
            // rest use 0.
            iCount.setValue("1");
            opts.setAttributeNode(iCount);

            Attr iType = doc.createAttribute("iType");
            iType.setValue("0");
            opts.setAttributeNode(iType);

            Attr pCount = doc.createAttribute("pCount");
            pCount.setValue("0");
            opts.setAttributeNode(pCount);

            Attr zeroAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            zeroAttr.setValue("0");
            opts.setAttributeNode(zeroAttr);

            Attr format = doc.createAttribute("format");
            format.setValue("0");
            opts.setAttributeNode(format);

            Attr blankNameAttr = doc.createAttribute("");
            blankNameAttr.setValue(StatusValueResult.xorDecode(""));
            opts.setAttributeNode(blankNameAttr);

            Attr timeoutAttr = doc.createAttribute("timeout");
            timeoutAttr.setValue("40000");
            opts.setAttributeNode(timeoutAttr);

            Attr emptyAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            emptyAttr.setValue("");
            opts.setAttributeNode(emptyAttr);

            Attr pidVersionAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            pidVersionAttr.setValue(pidVersion);
            opts.setAttributeNode(pidVersionAttr);

            Attr unknownAttr = doc.createAttribute(StatusValueResult.xorDecode(""));
            unknownAttr.setValue("UNKNOWN");
            opts.setAttributeNode(unknownAttr);

            Element extraElement = doc.createElement(StatusValueResult.xorDecode(""));
            pidOptions.appendChild(extraElement);

            Node customOpts = doc.createElement("CustOpts");
            pidOptions.appendChild(customOpts);

            Element param = doc.createElement("Param");
            customOpts.appendChild(param);

            Attr key = doc.createAttribute(StatusValueResult.xorDecode(""));
            key.setValue("");
            param.setAttributeNode(key);

            Attr value = doc.createAttribute("value");
            value.setValue("");
            param.setAttributeNode(value);

            // Same serialisation step and Error Occurred fallback as every other builder in this
            // class.
            return CryptoUtils.documentToString(doc);
        } catch (Exception e) {
            return "Error Occurred";
        }
    }
}
