/*
 * Turns an XML configuration string into a TCContainer. parse builds a DOM document, then fills
 * the one container this parser owns in four passes: header values, functions, variables, then
 * tags. Variables and tag parameters look up functions that were already loaded into that
 * container. Each variable or parameter value is either plain text or an "in" value with a list of
 * named functions, and tag conditions become rules made of variable-against-values operations. The
 * static helpers pull #name# tokens out of a string.
 */
package com.zentatix.lib;

import android.util.Log;

import com.zentatix.lib.enums.ETCRuleTypes;
import com.zentatix.lib.enums.ETCTagType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each parser creates its container once and fills it in place on every parse call, so calling
 * parse twice appends the functions a second time to the same list.
 */
public class TCParser {
    private final String configurationData;
    private final TCContainer container;
    /**
     * Used for every child lookup ("args", "functions", "type", "condition/rule" and so on); each
     * path is evaluated relative to the node passed in, not the document root.
     */
    private XPath xPath;

    public TCParser(String data) {
        // Tabs are removed from the whole input before parsing, so no text value ever contains a
        // tab. Null is kept as null, which makes getBytes in parse throw, so parse returns null.
        this.configurationData = data != null ? data.replace("\t", "") : data;
        this.container = new TCContainer();
        this.xPath = XPathFactory.newInstance().newXPath();
    }

    /**
     * Never throws: any failure is logged and null is returned, so that data that is not a
     * container replaces nothing. The order matters because parseContainerStore and parseTags resolve
     * function names through container.getFunctionByName, so functions must be loaded first.
     */
    public TCContainer parse() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringElementContentWhitespace(true);
            // block external entities where the parser supports it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException ignored) {
            }

            DocumentBuilder builder = factory.newDocumentBuilder();

            InputStream is = new ByteArrayInputStream(configurationData.getBytes());
            Document document = builder.parse(is);

            // A failure in parseHeader or parseFunctions ends parse with null. parseTags catches
            // its own errors, so a broken tag still leaves a container with the tags parsed before
            // it.
            parseHeader(document);
            parseFunctions(document);
            parseContainerStore(document);
            parseTags(document);
        }
        catch (Exception e) {
            TCLogger.getInstance().logMessage("TCParser.parse: "+e.getMessage(), Log.ASSERT);
            return null;
        }

        return container;
    }

    /**
     * Returns the first child's text only when exactly one element of that name exists anywhere in
     * the document. With zero matches, two or more matches, or an empty element, it returns "".
     */
    public String getValueForNodeName(Document doc, String nodeName) {
        NodeList nodes = doc.getElementsByTagName(nodeName);

        if (nodes != null && nodes.getLength() == 1) {

            Node child = nodes.item(0).getFirstChild();
            if (child != null) {
                return child.getNodeValue();
            }
        }

        return "";
    }

    /**
     * Gives "" for a missing node or an empty element, so callers such as setTagLib and setTagURL
     * never get null from here.
     */
    private String getChildValue(Node node) {
        return node != null && node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : "";
    }

    /**
     * Strips one pair of enclosing single quotes: "'abc'" becomes "abc" and "''" becomes "". A
     * lone "'" or "'abc" is returned unchanged, and inner quotes are kept.
     */
    private String removeQuotes(String nodeValue) {
        int strlen = nodeValue.length();
        if (strlen > 1 && nodeValue.substring(0, 1).equals("'") && nodeValue.substring(strlen - 1).equals("'"))
            return nodeValue.substring(1, nodeValue.length() - 1);

        return nodeValue;
    }

    /**
     * Walks the children in order and returns at the first child whose text is not only whitespace, or
     * at the first element child, which is treated as a functions node. That gives its "in"
     * attribute plus the functions it names that exist in the container. An element child with no
     * functions node throws, which is caught, and the last text seen is returned.
     */
    private TCShadowValue getShadowValue(Node parameterNode) {
        String paramValue = "";
        List<TCFunction> functions = new ArrayList<TCFunction>();

        try {
            // With no child nodes the loop never runs and the result is "" with no functions. With
            // only blank text children the trimmed value "" is what is returned.
            int numberOfChild = parameterNode.getChildNodes().getLength();

            for (int j = 0; j < numberOfChild; j++) {
                paramValue = parameterNode.getChildNodes().item(j).getNodeValue();

                if (paramValue == null) {
                    NodeList parametersFunctions = (NodeList) xPath.evaluate("functions", parameterNode, XPathConstants.NODESET);
                    NamedNodeMap attributes = parametersFunctions.item(0).getAttributes();
                    if (attributes != null) {
                        paramValue = attributes.getNamedItem("in").getNodeValue();
                    }

                    NodeList childNodes = parametersFunctions.item(0).getChildNodes();

                    for (int i = 0; i < childNodes.getLength(); i++) {
                        NamedNodeMap functionAttributes = childNodes.item(i).getAttributes();

                         // Only element children of the functions node have attributes, so
                         // whitespace text between them is skipped. A named function missing from
                         // the container is logged and left out, not added as null.
                         if (functionAttributes != null) {
                             String name = functionAttributes.getNamedItem("name").getNodeValue();
                             TCFunction function = container.getFunctionByName(name);

                            if (function == null) {
                                TCLogger.getInstance().logMessage("TCParser.getShadowValue: Function " + name + " not found in container", Log.ERROR);
                            }
                            else {
                                functions.add(function);
                            }
                        }

                    }
                    return new TCShadowValue(paramValue, functions);
                }

                // Surrounding whitespace is trimmed only to test for blank text; the value returned is
                // re-read unmodified, so inner spaces survive.
                paramValue = paramValue.trim();
                if (!paramValue.isEmpty()) {
                    paramValue = parameterNode.getChildNodes().item(j).getNodeValue();
                    return new TCShadowValue(paramValue, functions);
                }
            }
        }

        catch (Exception e) {
            TCLogger.getInstance().logMessage("TCParser.getShadowValue: "+e.getMessage(), Log.ASSERT);
        }

        return new TCShadowValue(paramValue, functions);
    }

    void parseHeader(Document document) {
        // Header
        String frequency = getValueForNodeName(document, "frequency");
        // A missing or duplicated frequency or id_site node yields "", so valueOf throws
        // NumberFormatException and parse returns null. Both numbers must therefore be present
        // exactly once.
        container.frequency = Double.valueOf(frequency);

        String siteID = getValueForNodeName(document, "id_site");
        container.siteID = Integer.valueOf(siteID);

        container.IP = getValueForNodeName(document, "ip");
    }

    public List<TCFunction> parseFunctions(Document document) {

        // Functions
        NodeList nodes = document.getElementsByTagName("function");

        for (int i = 0; nodes.item(i) != null; i++) {
            Node current = nodes.item(i);
            Node TCNode = document.getFirstChild();

            // Keeps only function elements whose grandparent is the document's first child, for
            // example root > functions > function. Function elements nested deeper, such as inside
            // a var's functions node, are ignored here.
            if (current.getParentNode().getParentNode() == TCNode) {
                NamedNodeMap attributes = current.getAttributes();

                if (attributes != null) {
                    // getNamedItem returns null for a missing attribute, so a function without a
                    // name or type throws here, and parse returns null.
                    String name = attributes.getNamedItem("name").getNodeValue();
                    String type = attributes.getNamedItem("type").getNodeValue();

                    List<String> args = getFunctionArguments(current);
                    TCFunction function = new TCFunction(name, ETCFunctionTypes.getTypeByName(type), args);
                    container.functions.add(function);
                }
            }
        }
        return container.functions;
    }


    /**
     * Reads the first "args" child of a function. Each element child contributes its first child's
     * text. A missing args node gives an empty list. An empty argument element throws, which is
     * logged, and the arguments gathered before it are returned.
     */
    private List<String> getFunctionArguments(Node current) {
        List<String> args = new ArrayList<String>();

        try {
            NodeList parameters = (NodeList) xPath.evaluate("args", current, XPathConstants.NODESET);

            if (parameters.item(0) != null) {
                NodeList childNodes = parameters.item(0).getChildNodes();

                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node param = childNodes.item(i);
                    NamedNodeMap attributes = param.getAttributes();

                    if (attributes != null) {
                        String arg = param.getFirstChild().getNodeValue();
                        if (arg != null) {
                            args.add(arg);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            TCLogger.getInstance().logMessage("TCParser.getFunctionArguments: "+e.getMessage(), Log.ASSERT);
        }

        return args;
    }

    public TCDynamicStore parseContainerStore(Document doc) {
        // Vars
        NodeList nodes = doc.getElementsByTagName("var");

        for (int i = 0; nodes.item(i) != null; i++) {
            Node current = nodes.item(i);
            Node TCNode = doc.getFirstChild();

            // Uses the same grandparent filter as parseFunctions. This means var elements inside
            // tag conditions, which sit deeper, are not stored as container variables.
            if (current.getParentNode().getParentNode() == TCNode) { //only vars one level below the root's children
                NamedNodeMap attributes = current.getAttributes();
                if (attributes != null) {
                    String paramName = attributes.getNamedItem("name").getNodeValue(); //get name

                    TCShadowValue paramShadowValue = getShadowValue(current);

                    container.put(paramName, paramShadowValue);

                }
            }
        }
        // The returned value is the container's dynamicStore field, which the container.put calls
        // above are expected to fill.
        return container.dynamicStore;
    }

    public List<TCTag> parseTags(Document document) {
        // Tags are collected from the whole document at any depth, in document order.
        NodeList nodes = document.getElementsByTagName("tag");
        List<TCTag> tagList = new ArrayList<TCTag>();

        try {
            // The try wraps the whole loop, so the first exception stops every later tag. Tags
            // already accepted are still assigned to container.tags below.
            for (int i = 0; nodes.item(i) != null; i++) {
                TCTag tag = new TCTag();
                Node current = nodes.item(i);

                setTagID(tag, current);

                // A tag whose ID is HITCOUNTER, in any letter case, only supplies the sample
                // version and is never added to the tag list.
                if (tag.ID.equalsIgnoreCase("HITCOUNTER")) {
                    setSampleVersion(current);
                }
                else {
                    // The setters run in this order, and an exception in any one of them skips
                    // checkTagValidity for this tag.
                    setTagType(tag, current);
                    setTagLib(tag, current);
                    setTagCondition(tag, current);
                    setTagURL(tag, current);
                    setTagParameters(tag, current);

                    if (checkTagValidity(tag)) {
                        tagList.add(tag);
                    }
                }
            }
        }
        catch (Exception e) {
            TCLogger.getInstance().logMessage("TCParser.parseTags: "+e.getMessage(), Log.ASSERT);
        }

        container.tags = tagList;
        return tagList;
    }

    private void setTagID(TCTag tag, Node current) {
        NamedNodeMap attributes = current.getAttributes();
        if (attributes != null) {
            tag.ID = attributes.getNamedItem("id").getNodeValue(); // get ID
        }
    }

    /**
     * Takes the first parameters child and stops at the first element named "version" in any
     * letter case. If none is found, sampleVersion is left untouched.
     */
    private void setSampleVersion(Node current) throws XPathExpressionException {
        NodeList parameters = (NodeList) xPath.evaluate("parameters", current, XPathConstants.NODESET);

        if (parameters.item(0) != null) {
            NodeList childNodes = parameters.item(0).getChildNodes();

            for (int i = 0; i < childNodes.getLength(); i++) {
                Node param = childNodes.item(i);
                NamedNodeMap attributes = param.getAttributes();

                if (attributes != null) {
                    String paramName = attributes.getNamedItem("name").getNodeValue();
                    String paramValue = param.getFirstChild().getNodeValue();

                    if (paramName.equalsIgnoreCase("version")) {
                        container.sampleVersion = paramValue;
                        return;
                    }
                }
            }
        }
    }

    private void setTagType(TCTag tag, Node current) throws XPathExpressionException {
        Node type = (Node) xPath.evaluate("type", current, XPathConstants.NODE);
        String val = getChildValue(type);
        // Only "0" and "1" are mapped. Any other text, or a missing type node, leaves tagType at
        // whatever TCTag set by default.
        if (val.equals("0")) {
            tag.tagType = ETCTagType.Analytics;
        }
        else if (val.equals("1")) {
            tag.tagType = ETCTagType.Advertisement;
        }
    }

    private void setTagLib(TCTag tag, Node current) throws XPathExpressionException {
        Node lib = (Node) xPath.evaluate("lib", current, XPathConstants.NODE);
        tag.libID = getChildValue(lib);
    }

    // builds one (variableName, testValues) operation
    private TCConditionOperation extractConditionOperation(Node node) throws XPathExpressionException {
        Node var = (Node) xPath.evaluate("var", node, XPathConstants.NODE);

        // The variable name is wrapped in '#' to match the token form that getDynamicVariables
        // extracts; for example, var text "page" becomes "#page#". A rule without a var element
        // throws here and stops parseTags.
        String toTest = "#" + var.getFirstChild().getNodeValue() + "#";

        List<String> testAgainst = new ArrayList<String>();
        Node values = (Node) xPath.evaluate("value", node, XPathConstants.NODE);

        // Each child of the value node is split into operands, so "'a', 'b'" adds "a" and "b". A
        // present but empty value node adds nothing, while a missing value node adds a single "".
        if (values != null) {
            for (int j = 0; j < values.getChildNodes().getLength(); j++) {
                String value = values.getChildNodes().item(j).getNodeValue();
                testAgainst.addAll(treatOperands(value));          }
        }
        else {
            testAgainst.add("");
        }

        return new TCConditionOperation(toTest, testAgainst);
    }

    private void setTagCondition(TCTag tag, Node current) throws XPathExpressionException {
        NodeList rules = (NodeList) xPath.evaluate("condition/rule", current, XPathConstants.NODESET);
        TCCondition condition = new TCCondition();

        // fills up a set of (testType, testValues)
        for (int i = 0; i < rules.getLength(); i++) {
            Node rule = rules.item(i);
            String ruleType = rule.getAttributes().getNamedItem("name").getNodeValue();
            TCRule tagRule = new TCRule(ETCRuleTypes.getTypeFromString(ruleType));

            NodeList setList = (NodeList) xPath.evaluate("set", rule, XPathConstants.NODESET);
            int setNum = setList.getLength();

            // the rule holds set nodes
            if (setNum > 0) {
                for (int j = 0; j < setNum; j++) {
                    tagRule.addOperation(extractConditionOperation(setList.item(j)));
                }
            }
            else {
                tagRule.addOperation(extractConditionOperation(rule));
            }
            condition.rules.add(tagRule); // adding this rule to condition rules
        }
        tag.condition = condition;
    }

    public List<String> treatOperands(String operands) {
        // split and remove quotes
        List<String> retList = new ArrayList<String>();

        // strip spaces around commas before splitting
        String[] splitOperands = (operands.replaceAll(", ", ",").replaceAll(" ,", ",").split(","));

        for (String operand : splitOperands) {
            retList.add(removeQuotes(operand));
        }

        return retList;
    }

    private void setTagURL(TCTag tag, Node current) throws XPathExpressionException {
        Node url = (Node) xPath.evaluate("url", current, XPathConstants.NODE);

        String urlValue = getChildValue(url);

        // Only space characters are removed. Other whitespace in the URL text is left as it is.
        urlValue = urlValue.replaceAll(" ", ""); // deleting spaces

        tag.url = urlValue;
    }

    private void setTagParameters(TCTag tag, Node current) throws Exception {
        // Parameters
        NodeList parameters = (NodeList) xPath.evaluate("parameters", current, XPathConstants.NODESET);
        // More than one parameters node throws. Because parseTags catches it outside its loop,
        // this tag and every tag after it are dropped.
        if (parameters.getLength() > 1) {
            throw (new Exception("Error in tag: " + tag.ID + ", more than one parameters node"));
        }

        if (parameters.item(0) != null) {
            NodeList childNodes = parameters.item(0).getChildNodes();
            int length = childNodes.getLength();

            for (int i = 0; i < length; i++) {
                Node param = childNodes.item(i);
                NamedNodeMap attributes = param.getAttributes();

                if (attributes != null) {
                    String paramName = attributes.getNamedItem("name").getNodeValue();
                    TCShadowValue paramShadowValue = getShadowValue(param);

                    // getting rid of quotes
                    paramShadowValue.variableValue = removeQuotes(paramShadowValue.variableValue);
                    tag.put(paramName, paramShadowValue);
                }
            }
        }
    }


    /**
     * A tag is kept only when its lib text is not empty. A missing lib element gives "" from
     * getChildValue, so such a tag is discarded.
     */
    private boolean checkTagValidity(TCTag tag) {
        boolean valid = true;
        valid &= (!tag.libID.isEmpty());
        return valid;
    }

    /**
     * Returns each #...# token with its hashes kept, in order; for example "a#x#b#y#" gives
     * ["#x#", "#y#"]. "##" is never matched because at least one non-# character is needed between
     * the hashes.
     */
    public static List<String> getDynamicVariables(String expression) {
        return matchRegexp(expression, "#[^#]+#");
    }


    /**
     * Collects non-overlapping whole matches from left to right. A null expression gives an empty
     * list, and the pattern is compiled again on every call.
     */
    public static List<String> matchRegexp(String expression, String pattern) {
        List<String> dynParams = new ArrayList<String>();
        if (expression != null) {
            Pattern pat = Pattern.compile(pattern);
            Matcher match = pat.matcher(expression);
            while (match.find()) {
                dynParams.add(match.group());
            }
        }

        return dynParams;
    }
}
