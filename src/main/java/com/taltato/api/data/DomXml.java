/*
 * Reads a version-info XML file from a folder and turns each version element into a VersionInfo
 * holding seven text fields. Parsing runs with DOCTYPE declarations refused where the parser
 * allows it. A missing file, a read error or a parse error is printed and yields an empty list,
 * and the stream is closed on every path.
 */
package com.taltato.api.data;

import android.content.Context;

import com.taltato.api.data.model.VersionInfo;
import com.taltato.api.data.model.VersionInfoContant;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DomXml {
	
	public List<VersionInfo> getVersionInfosFromXml(String dirPath,String fileName,Context context) {  
		List<VersionInfo> versionInfolList = new ArrayList<VersionInfo>();  
		InputStream inputStream = null;
//		1.获得一个工厂类来获得一个DOM解析器
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
		// 禁止解析 DOCTYPE，避免外部实体注入；不支持该特性时至少不展开实体引用
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			factory.setExpandEntityReferences(false);
		}
		try {  
//			2.使用解析器来解析xml文件，这样就形成了一个document树 
			DocumentBuilder builder = factory.newDocumentBuilder();  
			try {
				// A missing file prints the error and returns the empty list.
				inputStream  = new FileInputStream(dirPath+"/"+fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return versionInfolList;
			}  
			// IOException and SAXException from this call are caught below, so the list is still
			// empty when they occur.
			Document doc = builder.parse(inputStream);  
//			得到根结点
			Element root = doc.getDocumentElement();  
//			获取所有版本信息元素
			NodeList versionInfoNodes = root.getElementsByTagName(VersionInfoContant.VERSIONINFO);  
//		遍历元素，并获得结点中的信息 
			for (int i = 0; i < versionInfoNodes.getLength(); i++) {  
				VersionInfo  vi = new VersionInfo();
				Element versionInfoElement = (Element) versionInfoNodes.item(i);  
				// Each version element must contain every one of the seven children with a text
				// first node; otherwise the dereference throws an exception that none of the
				// catches below handle, and it leaves the method.
				Element versionName = (Element) versionInfoElement.getElementsByTagName(VersionInfoContant.VERSIONNAME).item(0);  
				vi.setVersionName(versionName.getFirstChild().getNodeValue());
				Element versionCode = (Element) versionInfoElement.getElementsByTagName(VersionInfoContant.VERSIONCODE).item(0);  
				vi.setVersionCode(versionCode.getFirstChild().getNodeValue());
				
				Element releaseType = (Element) versionInfoElement.getElementsByTagName(VersionInfoContant.RELEASETYPE).item(0);  
				vi.setReleaseType(releaseType.getFirstChild().getNodeValue());
				
				Element releaseDate = (Element) versionInfoElement.getElementsByTagName(VersionInfoContant.RELEASEDATE).item(0);  
				vi.setReleaseDate(releaseDate.getFirstChild().getNodeValue());
				
				Element updateContent = (Element) versionInfoElement.getElementsByTagName(VersionInfoContant.UPDATECONTENT).item(0);  
				vi.setUpdateContent(updateContent.getFirstChild().getNodeValue());
				

				Element updateUrl = (Element) versionInfoElement.getElementsByTagName(VersionInfoContant.UPDATEURL).item(0);  
				vi.setUpdateUrl(updateUrl.getFirstChild().getNodeValue());
				
				Element updateChannal = (Element) versionInfoElement.getElementsByTagName(VersionInfoContant.UPDATECHANNAL).item(0);  
				vi.setUpdateChannal(updateChannal.getFirstChild().getNodeValue());
				
				versionInfolList.add(vi);
			}  
			// Returned here, the finally block still closes the stream before the caller gets the
			// list.
			return versionInfolList;  
			} catch (IOException e) {  
				e.printStackTrace();  
			} catch (SAXException e) {  
				e.printStackTrace();  
			} catch (ParserConfigurationException e) {  
				e.printStackTrace();  
			}finally{
				// Runs after the early return for a missing file too, when the stream is still
				// null.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
			
			// Reached only after a caught exception, which happens before any element is added, so
			// this list is empty.
			return versionInfolList;  
	}  	
}
