/*
 * Reads a circuit description XML file once and answers queries about it with XPath: the list of
 * circuits, each circuit's defects (optionally by type), its param name/value pairs and single
 * named params. init must run before getInstance returns anything but null; it parses the file
 * into the shared document that every query reads. Every failure is only logged at FINER, so init
 * never throws and queries return empty maps, partial maps or null instead.
 */
package com.pelvivan.defsim.core;

import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class CircuitParser {
	
	public static final String CIRCUITS_FILE = "circuits.xml";
	public static final String SAF_TYPE = "SAF";
	
	private String path;
	private Document document;
	private Map circuits;
	
	/**
	 * Set only by init; a second init replaces it with a freshly parsed parser.
	 */
	private static CircuitParser instance;

	// Constructors and initialization
	
	private CircuitParser(String path) {
		this.path = path;
	}
	
	public static CircuitParser getInstance() {
		return instance;
	}
	
	public static void init(String path) {
		instance = new CircuitParser(path);
		
		try {
			// A parse failure is logged and leaves document null, but the instance is still
			// installed.
			instance.parse();
		} catch (Exception e) {
			Logger.getLogger("core").log(Level.FINER, "Unable to initialize circuit parser", e);
		}
	}

	// Methods
	
	private void parse() throws Exception {
		DocumentBuilderFactory dBuilderFact = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		dBuilderFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dBuilderFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder dBuilder = dBuilderFact.newDocumentBuilder();
		document = dBuilder.parse(new File(path));
	}

	private Map getCircuits() {
		// The map is built once; later calls return it without querying the document again.
		if (circuits != null) return circuits;
		
		// Assigned before the query runs, so if the query fails, the empty or partly filled map is
		// what gets cached.
		circuits = new TreeMap();
		
		try {
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xp = xpf.newXPath();
			NodeList nodeList = (NodeList) xp.evaluate(
					"/circuits/circuit", document, XPathConstants.NODESET);
			
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node circuit = nodeList.item(i);
				// Keys are circuit id strings in natural string order, so "10" sorts before "2"; a
				// repeated id keeps the last name.
				circuits.put(
					circuit.getAttributes().getNamedItem("id").getNodeValue(),
					circuit.getAttributes().getNamedItem("name").getNodeValue());
			}
		} catch (Exception e) {
			Logger.getLogger("core").log(Level.FINER, "Unable to get circuits", e);
		}	

		return circuits;
	}

	/**
	 * Returns Map of (defectID, defectName) strings
	 */
	private Map getDefects(String circuitID) {
		// Orders ids numerically rather than as strings, so "2" comes before "10".
		Map defects = new TreeMap(new Comparator() {
			public int compare(Object o1, Object o2) {
				String s1 = (String) o1;
				String s2 = (String) o2;
				try {
					return Integer.parseInt(s1) - Integer.parseInt(s2);
				} catch (Throwable ex) {
					Logger.getLogger("core").log(Level.FINER,
						"Unable to compare defects, o1=" + s1 + ", o2=" + s2, ex);
					return 0;
				}
			}
		});
		
		try {
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xp = xpf.newXPath();
			NodeList nodeList = (NodeList) xp.evaluate(
					"/circuits/circuit[@id='" + circuitID + "']/defect",
					document, XPathConstants.NODESET);

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node defect = nodeList.item(i);
				// A defect element without an id or name attribute throws inside the loop; the
				// exception is logged and the defects added so far are returned.
				defects.put(
					defect.getAttributes().getNamedItem("id").getNodeValue(),
					defect.getAttributes().getNamedItem("name").getNodeValue());
			}
		} catch (Exception e) {
			Logger.getLogger("core").log(Level.FINER, "Unable to get defects", e);
		}
		return defects;
	}

	/**
	 * Returns Map of (defectID, defectName) strings
	 */
	private Map getDefectsByType(String circuitID, String type) {
		Map defects = new TreeMap(new Comparator() {
			public int compare(Object o1, Object o2) {
				String s1 = (String) o1;
				String s2 = (String) o2;
				try {
					return Integer.parseInt(s1) - Integer.parseInt(s2);
				} catch (Throwable ex) {
					Logger.getLogger("core").log(Level.FINER,
						"Unable to compare defects by type, o1=" + s1 + ", o2=" + s2, ex);
					return 0;
				}
			}
		});
		
		try {
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xp = xpf.newXPath();
			// Same as getDefects but keeps only defects whose type attribute matches, such as
			// SAF_TYPE.
			NodeList nodeList = (NodeList) xp.evaluate(
					"/circuits/circuit[@id='" + circuitID + "']" +
					"/defect[@type='" + type + "']",
					document, XPathConstants.NODESET);

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node defect = nodeList.item(i);
				defects.put(
					defect.getAttributes().getNamedItem("id").getNodeValue(),
					defect.getAttributes().getNamedItem("name").getNodeValue());
			}
		} catch (Exception e) {
			Logger.getLogger("core").log(Level.FINER, "Unable to get defects", e);
		}
		return defects;
	}

	private Map getParams(String circuitID) {
		Map params = new TreeMap();
		
		try {
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xp = xpf.newXPath();
			NodeList nodeList = (NodeList) xp.evaluate(
					"/circuits/circuit[@id='" + circuitID + "']/param",
					document, XPathConstants.NODESET);
			
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node param = nodeList.item(i);
				// Keys are param names in string order; a repeated name keeps its last value.
				params.put(
					param.getAttributes().getNamedItem("name").getNodeValue(),
					param.getAttributes().getNamedItem("value").getNodeValue());
			}
		} catch (Exception e) {
			Logger.getLogger("core").log(Level.FINER, "Unable to get params", e);
		}
		
		return params;
	}

	private String getTstParam(String circuitID) {
		try {
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xp = xpf.newXPath();
			// Evaluating to STRING yields an empty string when the circuit or param is absent;
			// null is returned only when evaluation throws.
			return (String) xp.evaluate(
					"/circuits/circuit[@id='" + circuitID +
					"']/param[@name='" + ParamNames.TST_PARAM + "']/@value",
					document, XPathConstants.STRING);
		} catch (Exception e) {
			Logger.getLogger("core").log(Level.FINER, "Unable to get params", e);
		}
		
		return null;
	}
	
	private String getBlockDiagram(String circuitID) {
		try {
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xp = xpf.newXPath();
			return (String) xp.evaluate(
					"/circuits/circuit[@id='" + circuitID +
					"']/param[@name='" + ParamNames.BLOCK_DIAGRAM_PARAM + "']/@value",
					document, XPathConstants.STRING);
		} catch (Exception e) {
			Logger.getLogger("core").log(Level.FINER, "Unable to get params", e);
		}
		
		return null;
	}
	
	private String getGateSchema(String circuitID) {
		try {
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xp = xpf.newXPath();
			return (String) xp.evaluate(
					"/circuits/circuit[@id='" + circuitID +
					"']/param[@name='" + ParamNames.GATE_SCHEMA_PARAM + "']/@value",
					document, XPathConstants.STRING);
		} catch (Exception e) {
			Logger.getLogger("core").log(Level.FINER, "Unable to get params", e);
		}
		
		return null;
	}
	
	private String getInputs(String circuitID) {
		try {
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xp = xpf.newXPath();
			return (String) xp.evaluate(
					"/circuits/circuit[@id='" + circuitID +
					"']/param[@name='" + ParamNames.INPUTS_PARAM + "']/@value",
					document, XPathConstants.STRING);
		} catch (Exception e) {
			Logger.getLogger("core").log(Level.FINER, "Unable to get params", e);
		}
		
		return null;
	}
	
	private String getOutputs(String circuitID) {
		try {
			XPathFactory xpf = XPathFactory.newInstance();
			XPath xp = xpf.newXPath();
			return (String) xp.evaluate(
					"/circuits/circuit[@id='" + circuitID +
					"']/param[@name='" + ParamNames.OUTPUTS_PARAM + "']/@value",
					document, XPathConstants.STRING);
		} catch (Exception e) {
			Logger.getLogger("core").log(Level.FINER, "Unable to get params", e);
		}
		
		return null;
	}
	
	protected final Document getDocument() {
		return document;
	}

}
