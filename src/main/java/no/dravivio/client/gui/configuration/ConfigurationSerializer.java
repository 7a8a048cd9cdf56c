package no.dravivio.client.gui.configuration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.Env;
import no.dravivio.common.resource.TagData;

/**
 * Writes a TagData tree as indented XML with CRLF line endings, one tab per nesting level.
 */
public class ConfigurationSerializer {
	private static final String NEWLINE="\r\n";
	/**
	 * Starts at -1 because convertData increments on entry, so the root tag gets no indent.
	 */
	private int indentLevel=-1;
	
	
	public void serialize(TagData data, String path) throws IOException{
		StringBuffer buffer=new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		buffer.append(NEWLINE);
		convertData(data, buffer);
		BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(new File(path)));
		try{
			bos.write(buffer.toString().getBytes("ISO-8859-1"));
			bos.flush();
		}finally{
			bos.close();
		}
	}
	
	public void convertData(TagData data, StringBuffer buffer) {
		indentLevel++;
		Env attributes = data.getAttributes();
		indent(buffer);
		buffer.append("<");
		buffer.append(data.getTag());
		if (attributes != null) {
			Iterator<String> keyIterator = data.getAttributes().keyIterator();
			String currentKey;
			
			while (keyIterator.hasNext()) {
				currentKey = keyIterator.next();
				buffer.append(" ");
				buffer.append(currentKey);
				buffer.append("=\"");
				buffer.append(escapeAttribute(attributes.getString(currentKey)));
				buffer.append("\"");
				
			}
		}
		List<TagData> children = data.getChildren();
	 // Only a null list gives a self-closing tag; an empty list writes an opening and a closing
	 // tag with nothing between.
	 if (children==null){
		//self terminated if there is no children input
		buffer.append("/>");
		buffer.append(NEWLINE);
	}else{
		buffer.append(">");
		buffer.append(NEWLINE);
		Iterator<TagData> childIterator = children.iterator();
        while(childIterator.hasNext()){
        //recursive call for each child tag
          convertData(childIterator.next(),buffer);
        }
        // write closing tag
        
        indent(buffer);
        buffer.append("</");
        buffer.append(data.getTag());
        buffer.append(">");
        buffer.append(NEWLINE);
	}
	// Must match the increment at entry so siblings and the closing tag share one indent.
	indentLevel--;
  }
	
	// escapes characters that are not allowed inside a quoted attribute value
	private static String escapeAttribute(String value){
		if (value==null)
			return null;
		// "&" must be replaced first, or the entities made by the later replacements would be
		// escaped again; "<" would end up as "&amp;lt;".
		return value.replace("&","&amp;").replace("<","&lt;").replace("\"","&quot;");
	}
	
	private void indent(StringBuffer buffer){
		for(int i=0;i<indentLevel;i++)
			buffer.append("\t");
		
	}
}
