/*
 * Reads an updates XML file from a path and turns each record element into an UpdateRecord with
 * its list of cells. The file is opened, parsed into a DOM and closed before the tree is walked.
 * The first three attributes of each record supply the action, id and table, and its cell child
 * elements supply key and text pairs. Configuration, parse and I/O errors are logged, and the list
 * is returned with no records instead of an exception.
 */
package com.solroren.quotes.data.updates.dom;

import android.util.Log;

import com.solroren.quotes.data.updates.types.Cell;
import com.solroren.quotes.data.updates.types.UpdateRecord;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser for the xml formatted updates file, using Document Object Model.
 * 
 */
public class UpdatesDomParser {

    /**
     * Parse the updates file.
     * 
     * @param xmlPath
     *            The xml file path.
     * @return The updates list.
     */
    public static List<UpdateRecord> parse(String xmlPath) {

        // The results are returned as collected, so a failure before the loop yields an empty
        // list, never null.
        List<UpdateRecord> records = new ArrayList<UpdateRecord>();

        try {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities referenced by the updates file.
            try {
                // Turning off general and parameter external entities keeps the parser from
                // loading content that the document's DTD points to.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // The parser does not support these features.
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc;
            // Try-with-resources closes the stream once the DOM is built, and the loop below works
            // only on the in-memory tree.
            try (FileInputStream in = new FileInputStream(xmlPath)) {
                doc = db.parse(new InputSource(in));
            }
            // This matches record elements at any depth, in document order.
            NodeList nodeList = doc.getElementsByTagName("record");
            int length = nodeList.getLength();
            for (int i = 0; i < length; i++) {

                Node currentNode = nodeList.item(i);

                // Attributes are read by position in the node's attribute map, not by name: the
                // first is the action, the second the id and the third the table.
                String action = currentNode.getAttributes().item(0).getNodeValue();
                String id = currentNode.getAttributes().item(1).getNodeValue();
                String tblName = currentNode.getAttributes().item(2).getNodeValue();

                // The id text goes through Integer.parseInt in UpdateRecord, so a non-numeric id
                // throws NumberFormatException out of parse, since that exception is not caught
                // here.
                UpdateRecord record = new UpdateRecord(action, id, tblName);

                NodeList nchild = currentNode.getChildNodes();
                int clength = nchild.getLength();
                List<Cell> cells = new ArrayList<Cell>();
                // The children include whitespace text nodes between elements, and only nodes
                // named cell are kept.
                for (int j = 0; j < clength; j++) {
                    // e.g. <cell key="category_id">1</cell>
                    Node thisNode = nchild.item(j);
                    String cellName = thisNode.getNodeName();

                    String value = "";
                    try {
                        // The value is the text of the first child, so for <cell
                        // key="category_id">1</cell> it is "1". An empty cell, or a text node with
                        // no children, has no item(0), so the null dereference is caught and the
                        // value stays "".
                        value = thisNode.getChildNodes().item(0).getNodeValue();
                    } catch (NullPointerException ex) {
                        // Empty cell, keep the empty value.
                    }

                    if ("cell".equalsIgnoreCase(cellName)) {
                        // The key is the cell's first attribute, read by position, which gives
                        // "category_id" in the example above.
                        String key = thisNode.getAttributes().item(0).getNodeValue();
                        cells.add(new Cell(key, value));
                    }
                }

                // Cells are attached even when none were found, so each parsed record gets a
                // non-null cell list.
                record.setCells(cells);
                records.add(record);

            }

        } catch (ParserConfigurationException pce) {
            Log.w("Quotes", "Could not Parse XML: " + pce.getMessage());
        } catch (SAXException se) {
            Log.w("Quotes", "Could not Parse XML: " + se.getMessage());
        } catch (IOException ioe) {
            Log.w("Quotes", "Invalid XML: " + ioe.getMessage());
        }

        return records;

    }

}
