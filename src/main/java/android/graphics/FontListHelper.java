package android.graphics;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * define parser and write of fonts.xml
 */
public class FontListHelper {
	
	//fonts.xml
	private static final String FONT_FILE_TAG = "familyset";
	private static final String VERSION_TAG = "version";
	private static final String FAMILY_TAG = "family";
	private static final String ALIAS_TAG = "alias";
	private static final String FONT_TAG = "font";
	private static final String NAME_TAG = "name";
	private static final String LANG_TAG = "lang";
	private static final String VARIANT_TAG = "variant";
	private static final String WEIGHT_TAG = "weight";
	private static final String STYLE_TAG = "style";
	private static final String TO_NAME_TAG = "to";
	
	//preset font list
	private static final String PRESETFONT_FILE_TAG = "fontlist";
	private static final String PRESETFONT_FONT_TAG = "file";
	private static final String PRESETFONT_PATH_TAG = "path";
	//line separator written between elements
	private static String CHANGE_LINE_CHAR;
	
	/**
	 * Every member is static, and no instance is needed.
	 */
	FontListHelper() {}
	
	public static class FontList {
		/**
		 * version of fonts.xml
		 */
		public String version;
		public List<FontItem> items = new ArrayList<FontItem>();
		
		FontList() {}
	}
	
	public static class FontItem {
		/**
		 * 'name' of family or alias
		 */
		public String name;
		public String lang;
		public String variant;
		public List<Font> fonts;
		
		/**
		 * alias of this font if need
		 */
		public Alias alias;
		
		/**
		 * wheather if this fontItem is Family
		 * if it is a alias,this is false
		 */
		public boolean isFamily;
		
		FontItem(String name,String lang,String variant,List<Font> fonts){
			this.name = name;
			this.lang = lang;
			this.variant = variant;
			this.fonts = fonts;
			isFamily = true;
		}
		
		FontItem(String name,Alias alias){
			this.name = name;
			this.alias = alias;
			isFamily = false;
		}
	}
	
	public static class Font {
		/**
		 * font weight of this file
		 */
		public String weight;
		/**
		 * style of this font file
		 */
		public String style;
		/**
		 * file name of this font
		 */
		public String fontName;
		
		Font(String weight,String style,String fontName){
			this.weight = weight;
			this.style =style;
			this.fontName = fontName;
		}
	}
	
	public static class Alias {
		public String toName;
		public String weight;
		
		Alias(String toName,String weight){
			this.toName = toName;
			this.weight = weight;
		}
	}
	
	/**
	 * define font items of the preset font list xml
	 *
	 */
	public static class PresetFont {
		/**
		 * This field is neither read nor written by the parse and put methods.
		 */
		public Typeface typeface;
		/**
		 * show this name in settings
		 */
		public String fontDisplayName;
		/**
		 * name of font file
		 */
		public String fontName;
		/**
		 * full path of fontFile, the directory from the 'path' entry
		 * followed by the file name
		 */
		public String fullPath;
	}
	
	
	/**
	 * parse fonts.xml from file.
	 * @param sourceFile file of fonts.xml
	 * @return a FontList object,or null if error
	 * @throws IOException
	 */
	public static FontList parse(File sourceFile) throws IOException {
		// Parse and read errors are swallowed and null is returned. Only an IOException from
		// close() reaches the caller.
		FontList fontList = null;
		InputStream stream = null;
		try {
			stream = new FileInputStream(sourceFile);
			fontList = parse(stream);
		} catch (XmlPullParserException e) {
		} catch (IOException e){
			
		} finally {
			if(stream != null){
				stream.close();
			}
		}
		
		return fontList;
	}
	
	/**
	 * parse fonts.xml from {@code InputStream}
	 * @param in InputStream of fonts.xml file
	 * @return a FontList object which include all info of fonts.xml
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static FontList parse(InputStream in) 
			throws XmlPullParserException, IOException{
		XmlPullParser parser = Xml.newPullParser();
		// nextTag() moves past the XML declaration and leading whitespace to the root element.
		// readFamilies requires that element to be familyset.
		parser.setInput(in, "UTF-8");
	    parser.nextTag();
	    
	    return readFamilies(parser);
	}
	
	/**
	 * to write a fonts.xml for {@code destSource} with {@code fontList} object
	 * @param destSource the dest file to put in
	 * @param fontList FontList object to write to file~
	 * @return true if success,else false
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static boolean put2Xml(File destSource,FontList fontList)
			throws XmlPullParserException, IOException{
		boolean result = false;
		// Opening the file truncates it. If writing then throws, the file is left holding a
		// partial document.
		OutputStream out = new FileOutputStream(destSource);
		try{	
			result = put2Xml(out,fontList);
			out.flush();
		} finally{
			out.close();
		}
		
		return result;
	}
	
	/**
	 * to write a fonts.xml with {@code OutputStream}
	 * @param out stream to write to
	 * @param fontList FontList object to write
	 * @return true if success
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static boolean put2Xml(OutputStream out,FontList fontList)
			throws XmlPullParserException, IOException{
		// The write helpers emit this separator, so it must be set before any of them run. It is
		// null until the first put2Xml or put2PresetFontXml call.
		CHANGE_LINE_CHAR = System.getProperty("line.separator");
		XmlSerializer serializer = Xml.newSerializer(); 
	    serializer.setOutput(out, "UTF-8"); 
	    return writeFamilies(serializer,fontList);
	}
	
	/**
	 * parse the preset font list, or null if error
	 */
	public static List<PresetFont> parsePresetFonts(File sourceFile) 
             throws XmlPullParserException, IOException{
		List<PresetFont> fontList = null;
		InputStream stream = null;
		try {
			stream = new FileInputStream(sourceFile);
			fontList = parsePresetFonts(stream);
		} catch (XmlPullParserException e) {
		} catch (IOException e){
			
		} finally {
			if(stream != null){
				stream.close();
			}
		}
		return fontList;
	}
	
	/**
	 * parse the preset font list
	 */
	public static List<PresetFont> parsePresetFonts(InputStream in)
			throws XmlPullParserException, IOException{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
	    parser.nextTag();
	    
	    return readPresetFonts(parser);
	}
	
	/**
	 * to write a preset font list xml to {@code destSource} with {@code fontList} object
	 * @param destSource the dest file to put in
	 * @param fontList {@code List<PresetFont>} object to write to file
	 * @return true if success,else false
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static boolean put2PresetFontXml(File destSource,List<PresetFont> fontList) 
						throws XmlPullParserException, IOException{
		boolean result = false;
		OutputStream out = new FileOutputStream(destSource);
		try{
			result = put2PresetFontXml(out,fontList);
			out.flush();
		} finally{
			out.close();
		}
		
		return result;
	}
	
	/**
	 * to write a preset font list xml with {@code OutputStream}
	 * @param out stream to write to
	 * @param fontList preset fonts to write
	 * @return true if success
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static boolean put2PresetFontXml(OutputStream out,List<PresetFont> fontList) 
		throws XmlPullParserException, IOException{
		CHANGE_LINE_CHAR = System.getProperty("line.separator");
		XmlSerializer serializer = Xml.newSerializer(); 
		serializer.setOutput(out, "UTF-8"); 
		return writePresetFonts(serializer,fontList);
	}
	
	private static FontList readFamilies(XmlPullParser parser) 
			throws XmlPullParserException, IOException{
		FontList result = new FontList();
		parser.require(XmlPullParser.START_TAG, null, FONT_FILE_TAG);
		result.version = parser.getAttributeValue(null,VERSION_TAG);
		// The loop stops at the first END_TAG seen at this level, which is the root's. Every child
		// start tag is consumed up to its own end tag by readFamily, readAlias or skip.
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG){
				continue;
			}
			if(parser.getName().equals(FAMILY_TAG)){
				FontItem font = readFamily(parser);
				result.items.add(font);
			} else if(parser.getName().equals(ALIAS_TAG)){
				FontItem alias = readAlias(parser);
				result.items.add(alias);
			} else{
				skip(parser);
			}
		}
		return result;
	}
	
	private static FontItem readFamily(XmlPullParser parser) 
			throws XmlPullParserException, IOException {
		//attributes of family tag
		String familyName = parser.getAttributeValue(null,NAME_TAG);
		String lang = parser.getAttributeValue(null,LANG_TAG);
		String variant = parser.getAttributeValue(null,VARIANT_TAG);
		List<Font> fonts = new ArrayList<FontListHelper.Font>();			
		while(parser.next() != XmlPullParser.END_TAG){
			if (parser.getEventType() != XmlPullParser.START_TAG){
				continue;
			}
			String name = parser.getName();
			// Java evaluates arguments left to right, so weight and style are read while the
			// parser is still on the font start tag. nextText() then moves it onto the matching
			// end tag.
			if(name.equals(FONT_TAG)){
				//parse font tag
				Font font = new Font(parser.getAttributeValue(null,WEIGHT_TAG),
									parser.getAttributeValue(null,STYLE_TAG),
									parser.nextText()
						); 
				fonts.add(font);
			} else{
				skip(parser);
			}
		}
		return new FontItem(familyName,lang,variant,fonts);
	}
	
	private static FontItem readAlias(XmlPullParser parser)
	    throws XmlPullParserException, IOException{
		// The name, to and weight attributes are read while the parser still sits on the alias
		// start tag. skip() then consumes everything through the alias end tag.
		String aliasName = parser.getAttributeValue(null,NAME_TAG);
		Alias alias = new Alias(
				parser.getAttributeValue(null,TO_NAME_TAG),
				parser.getAttributeValue(null,WEIGHT_TAG)
				);
		skip(parser);
		return new FontItem(aliasName,alias);
	}
	
	private static void skip(XmlPullParser parser) 
			throws XmlPullParserException, IOException{
		// Starts at depth 1, so the parser must be on a START_TAG. It returns positioned on that
		// element's matching END_TAG, with all nested children consumed.
		int depth = 1;
		while(depth > 0){
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				depth++;
				break;
			case XmlPullParser.END_TAG:
				depth--;
				break;
			default:
				break;
			}
		}
	}
	
	private static boolean writeFamilies(XmlSerializer serializer,FontList fontList)
			throws XmlPullParserException, IOException{
		boolean result = false;
		serializer.startDocument("UTF-8", true);
		serializer.text(CHANGE_LINE_CHAR);
		try{
			serializer.startTag(null, FONT_FILE_TAG);	
			if(fontList.version !=null){
				serializer.attribute(null, VERSION_TAG, fontList.version);
			}
			serializer.text(CHANGE_LINE_CHAR);
			for(FontItem item : fontList.items){
				// isFamily decides which element is written. Family items carry lang, variant and
				// fonts, and alias items carry alias.
				if(item.isFamily){
					writeFamily(serializer,item);
				} else {
					writeAlias(serializer,item);
				}
			}
			serializer.text(CHANGE_LINE_CHAR);
			serializer.endTag(null, FONT_FILE_TAG);
			result = true;
		} finally {
			// endDocument closes any tags still open and flushes the serializer, even when an
			// exception leaves the document unfinished.
			serializer.endDocument();
		}
		// If an exception is thrown it propagates, so whenever this method returns normally the
		// result is true.
		return result;
	}
	
	private static void writeFamily(XmlSerializer serializer,FontItem family) 
			throws XmlPullParserException, IOException{
		serializer.startTag(null, FAMILY_TAG);
		if(family.name !=null){
			serializer.attribute(null, NAME_TAG, family.name);
		}
		if(family.lang !=null){
			serializer.attribute(null, LANG_TAG, family.lang);
		}
		if(family.variant !=null){
			serializer.attribute(null, VARIANT_TAG, family.variant);
		}
		// Each font element, and the family end tag, are followed by a line separator so the
		// output has one element per line.
		serializer.text(CHANGE_LINE_CHAR);
		if(family.fonts !=null){
			for(Font font : family.fonts){
				writeFont(serializer,font);
			}
		}
		serializer.endTag(null, FAMILY_TAG);
		serializer.text(CHANGE_LINE_CHAR);
	}
	
	private static void writeFont(XmlSerializer serializer,Font font)
			throws XmlPullParserException, IOException{
		serializer.startTag(null, FONT_TAG);
		if(font.weight !=null){
			serializer.attribute(null, WEIGHT_TAG, font.weight);
		}
		if(font.style !=null){
			serializer.attribute(null, STYLE_TAG, font.style);
		}
		if(font.fontName !=null){
			serializer.text(font.fontName);
		}
		serializer.endTag(null, FONT_TAG);
		serializer.text(CHANGE_LINE_CHAR);
	}
	
	private static void writeAlias(XmlSerializer serializer,FontItem alias)
			throws XmlPullParserException, IOException{
		serializer.startTag(null, ALIAS_TAG);
		if(alias.name !=null){
			serializer.attribute(null, NAME_TAG, alias.name);
		}
		if(alias.alias != null){
			if(alias.alias.toName != null){
				serializer.attribute(null, TO_NAME_TAG, alias.alias.toName);
			}
			if(alias.alias.weight != null){
				serializer.attribute(null, WEIGHT_TAG, alias.alias.weight);
			}
		}	
		serializer.endTag(null, ALIAS_TAG);
		serializer.text(CHANGE_LINE_CHAR);
	}
	
	private static List<PresetFont> readPresetFonts(XmlPullParser parser)
			throws XmlPullParserException, IOException{
		List<PresetFont> result = new ArrayList<PresetFont>();
		parser.require(XmlPullParser.START_TAG, null, PRESETFONT_FILE_TAG);
		// Only font children are read; other start tags are skipped with their content.
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG){
				continue;
			}
			String name = parser.getName();
			if(name.equals(FONT_TAG)){
				PresetFont font = readPresetFont(parser);
				// The path element holds only the directory, so the file name is appended here.
				// For example, a path of "@system@fonts" read as "/system/fonts" with a file of
				// "Foo.ttf" gives "/system/fonts/Foo.ttf". If no path element was seen, fullPath
				// stays null.
				if(font.fullPath != null)
					font.fullPath = font.fullPath + "/" + font.fontName;
				result.add(font);
			} else {
				skip(parser);
			}
		}
		return result;
	}
	
	private static PresetFont readPresetFont(XmlPullParser parser)
			throws XmlPullParserException, IOException{
		PresetFont result = new PresetFont();
		parser.require(XmlPullParser.START_TAG, null, FONT_TAG);
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG){
				continue;
			}
			String name = parser.getName();
			if(name.equals(NAME_TAG)){
				result.fontDisplayName = readText(parser);
			} else if(name.equals(PRESETFONT_FONT_TAG)){
				result.fontName = readText(parser);
			} else if(name.equals(PRESETFONT_PATH_TAG)){
				result.fullPath = readPath(parser);
			} else {
				skip(parser);
			}
		}
		return result;
	}
	
	private static String readText(XmlPullParser parser)
			throws XmlPullParserException, IOException{
		String result = "";
		// An empty element makes next() return END_TAG at once, so "" is returned. After text,
		// nextTag() leaves the parser on the element's end tag, where the caller's loop expects
		// it.
		if(parser.next() == XmlPullParser.TEXT){
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}
	
	private static String readPath(XmlPullParser parser)
			throws XmlPullParserException, IOException{
		String result = "";
		if(parser.next() == XmlPullParser.TEXT){
			result = parser.getText();
			parser.nextTag();
		}
		// In the stored list, "@" stands for "/". An empty path element yields "".
		return result.replace("@", "/");
	}
	
	private static boolean writePresetFonts(XmlSerializer serializer,
													List<PresetFont> fontList)
		throws XmlPullParserException, IOException{
		boolean result = false;
		serializer.startDocument("UTF-8", true);
		serializer.text(CHANGE_LINE_CHAR);
		try{
			serializer.startTag(null, PRESETFONT_FILE_TAG);
			serializer.text(CHANGE_LINE_CHAR);
			for(PresetFont font : fontList){
				writePresetFont(serializer,font);
			}
			serializer.text(CHANGE_LINE_CHAR);
			serializer.endTag(null, PRESETFONT_FILE_TAG);
			result = true;
		} finally{
			serializer.endDocument();
		}
		
		
		return result;
	}
	
	private static void writePresetFont(XmlSerializer serializer,PresetFont font)
		throws XmlPullParserException, IOException{
		serializer.startTag(null, FONT_TAG);
		serializer.text(CHANGE_LINE_CHAR);
		if(font.fontDisplayName !=null){
			serializer.startTag(null, NAME_TAG);
			serializer.text(font.fontDisplayName);
			serializer.endTag(null, NAME_TAG);
			serializer.text(CHANGE_LINE_CHAR);
		}
		if(font.fontName !=null){
			serializer.startTag(null, PRESETFONT_FONT_TAG);
			serializer.text(font.fontName);
			serializer.endTag(null, PRESETFONT_FONT_TAG);
			serializer.text(CHANGE_LINE_CHAR);
		}
		if(font.fullPath !=null){
			// This reverses the join done when reading. Everything from the last "/" on is
			// dropped, and the remaining "/" characters are stored as "@". For example,
			// "/system/fonts/Foo.ttf" becomes "@system@fonts". A fullPath with no "/" makes
			// lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
			String dirPath = font.fullPath.substring(0, font.fullPath.lastIndexOf("/"));
			serializer.startTag(null, PRESETFONT_PATH_TAG);
			serializer.text(dirPath.replace("/", "@"));
			serializer.endTag(null, PRESETFONT_PATH_TAG);
			serializer.text(CHANGE_LINE_CHAR);
		}
		serializer.endTag(null, FONT_TAG);
		serializer.text(CHANGE_LINE_CHAR);
	}
	//end PresetFont
}
