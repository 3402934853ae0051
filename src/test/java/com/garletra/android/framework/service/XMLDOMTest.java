/*
 * Exercises XMLDOMDocument and XMLDOMNode together: builds a document, saves it to a file, loads
 * it back, queries and changes it, and parses strings, including broken ones.
 */
package com.garletra.android.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garletra.android.HostRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@RunWith(HostRunner.class)
public class XMLDOMTest {

    @Test
    public void aDocumentIsBuiltSavedLoadedQueriedAndChanged() {
        XMLDOMDocument documents = new XMLDOMDocument();
        XMLDOMNode nodes = new XMLDOMNode();
        Document document = documents.Initialize();
        Node root = documents.AddNode(document, "Tokens");
        // A second top-level node is refused with null, so a document keeps one root.
        assertNull(documents.AddNode(document, "Second"));
        Node token = nodes.AddNode(root, "Token");
        assertTrue(nodes.SetText(token, "fingerprint"));
        assertTrue(nodes.AddAttr(token, "Id", "t-1"));
        assertTrue(nodes.AddAttr(nodes.AddNode(root, "Token"), "Id", "t-2"));

        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tokens.xml").getPath();
        // The file is saved under the app's files directory and reloaded from the same path, so
        // every check below runs on the reloaded copy.
        assertTrue(documents.Save(document, path));
        Document loaded = documents.Load(path);

        // GetNode finds the first "Token" child, the one given text and Id "t-1".
        Node first = nodes.GetNode(documents.GetRootNode(loaded), "Token");
        assertEquals("Token", nodes.GetName(first));
        assertEquals("fingerprint", nodes.GetText(first));
        assertEquals("t-1", nodes.GetAttrValue(first, "Id"));
        // After that node is removed, the serialised XML no longer contains its text.
        nodes.RemoveNode(documents.GetRootNode(loaded), first);
        assertFalse(documents.GetXML(loaded).contains("fingerprint"));
        assertEquals("Tokens", nodes.GetName(documents.GetRootNode(documents.LoadXml("<Tokens><Token/></Tokens>"))));
        // A leading comment does not stop GetRootNode from finding the element.
        assertEquals("Tokens", nodes.GetName(documents.GetRootNode(documents.LoadXml("<!-- saved --><Tokens/>"))));
        // An unclosed element makes LoadXml return null instead of throwing.
        assertNull(documents.LoadXml("<Tokens>"));
    }
}
