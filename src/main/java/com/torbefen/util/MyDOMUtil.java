/*
 * Turns a DOM Document back into indented XML text. It writes the root element with its
 * attributes, then walks the children recursively, adding one tab for each level. An element whose
 * only child is not an element is written on one line. Non-blank text and CDATA are written
 * escaped on their own line. Other node types, such as comments, are dropped. Attribute values and
 * text pass through the same escaping of &, <, > and ".
 */
package com.torbefen.util;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyDOMUtil {
	
	public MyDOMUtil(){
		
	}
	
	public StringBuilder document2string(Document doc) {
		StringBuilder xml = new StringBuilder();
		// 노드 추적 시작-------------------------------------------------------------------------------------
		
		Node root = doc.getDocumentElement();
		
		// root 노드
		xml.append("<" + root.getNodeName() + traceAttribute(root) + ">\n");

		// XML 문서의 요소 추적
		if (root.hasChildNodes()) {
			// The recursion starts at one tab so that children are indented under the root tags.
			xml.append(traceChildNodes(root.getChildNodes(), "\t"));
		}
		
		xml.append("</" + root.getNodeName() + ">\n");
		// 노드 추적 끝---------------------------------------------------------------------------------------

		return xml;
	}
	
	/**
	 * 자식 요소들을 depth 만큼 들여쓰기하여 문자열로 만든다.
	 */
	private StringBuilder traceChildNodes(NodeList node_list, String depth) {
		StringBuilder xml_node = new StringBuilder();
		for (int i = 0; i < node_list.getLength(); i++) {
			Node node_item = node_list.item(i);
			
			if (node_item.getNodeType() == Node.ELEMENT_NODE) {
				xml_node.append(depth + "<" + node_item.getNodeName());
				
				// 요소의 속성 추적
				if (node_item.hasAttributes()) {
					xml_node.append(traceAttribute(node_item));
				}
				xml_node.append(">");
				
				// 자식 노드가 하나뿐인 경우 텍스트 내용으로 출력
				if(node_item.getChildNodes().getLength() == 1 && node_item.getFirstChild().getNodeType() != Node.ELEMENT_NODE){
					// The element's text content here is the text of its single child, escaped
					// before it is written.
					xml_node.append(escapeXml(node_item.getTextContent()));
					xml_node.append("</" + node_item.getNodeName() + ">\n");
				}
				// 텍스트도 없고, 자식노드도 없는 경우(빈 노드)
				else if(node_item.getChildNodes().getLength() == 0){
					// An empty element is written as an open and close pair, as in <x></x>, not as
					// a self-closing tag.
					xml_node.append("</" + node_item.getNodeName() + ">\n");					
				}else{
					xml_node.append("\n");
					// Mixed or nested content recurses with one more tab, and the closing tag is
					// aligned with the opening tag.
					xml_node.append(traceChildNodes(node_item.getChildNodes(), depth + "\t"));					
					xml_node.append(depth + "</" + node_item.getNodeName() + ">\n");
				}
			
			} else if ((node_item.getNodeType() == Node.TEXT_NODE || node_item.getNodeType() == Node.CDATA_SECTION_NODE)
					&& node_item.getNodeValue().trim().length() > 0) {
				// Whitespace-only text between elements is skipped because the indentation is
				// regenerated. Kept text retains its own surrounding whitespace.
				xml_node.append(depth + escapeXml(node_item.getNodeValue()) + "\n");
			}
		}
		return xml_node;
	}

	/**
	 * 노드의 속성들을 ' 이름="값"' 형태로 이어 붙여 반환한다.
	 */
	public String traceAttribute(Node node) {
		String attrList = "";
		if (node.hasAttributes()) {
			NamedNodeMap attr_map = node.getAttributes();
			for (int i = 0; i < attr_map.getLength(); i++) {
				Node attr_item = attr_map.item(i);
				// For example, an attribute a with the value 1<2 is written as ' a="1&lt;2"'.
				attrList += " " + attr_item.getNodeName() + "=\"" + escapeXml(attr_item.getNodeValue()) + "\"";
			}
		}
		return attrList;
	}

	private String escapeXml(String s) {
		// & is replaced first so that the entities added by the later replacements are not escaped
		// again: "<" becomes "&lt;", not "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	
}
