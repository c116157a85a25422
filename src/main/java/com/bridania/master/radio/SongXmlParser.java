/*
 * Reads a now-playing XML feed with a SAX handler and turns it into a SongInfo. Start tags set a
 * flag for each element, and character data is appended to the builder of the element currently
 * open. Closing SONG copies title, artist and album into a shared three-slot array, using LABEL
 * when the ALBUM text is empty. After parsing, the array becomes the result, and the input stream
 * is closed whether or not parsing succeeds.
 */
package com.bridania.master.radio;

import com.bridania.master.util.AppUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SongXmlParser implements NowPlayingParser {

	public static final String TAG = SongXmlParser.class.getSimpleName();
	
	@Override
	public RadioStreamPlayer.SongInfo parse(InputStream stream) throws Exception {
		RadioStreamPlayer.SongInfo rv = null;
		
		try {
			// Slots for title, artist and album. An array is used because the anonymous handler
			// can capture only effectively final locals. If no SONG element closes, every slot
			// stays null and SongInfo turns them into empty strings.
			final String[] data = new String[3];
						
			DefaultHandler handler = new DefaultHandler(){
				private boolean inSong = false;
				private boolean inArtist = false;
				private boolean inTitle = false;
				private boolean inAlbum = false;
				private boolean inLabel = false;
				
				private StringBuilder titleBuilder = new StringBuilder();
				private StringBuilder artistBuilder = new StringBuilder();
				private StringBuilder albumBuilder = new StringBuilder();
				private StringBuilder labelBuilder = new StringBuilder();
				
				@Override
				public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
					if (localName.equalsIgnoreCase("SONG")) {
						inSong = true;
					}
					if (localName.equalsIgnoreCase("ARTIST")) {
						inArtist = true;
					}
					if (localName.equalsIgnoreCase("TITLE")) {
						inTitle = true;
					}
					if (localName.equalsIgnoreCase("ALBUM")) {
						inAlbum = true;
					}
					if (localName.equalsIgnoreCase("LABEL")) {
						inLabel = true;
					}
				}

				@Override
				public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
					if (inArtist && localName.equalsIgnoreCase("ARTIST")) {
						inArtist = false;
					}
					if (inTitle && localName.equalsIgnoreCase("TITLE")) {
						inTitle = false;
					}
					if (inAlbum && localName.equalsIgnoreCase("ALBUM")) {
						inAlbum = false;
					}
					if (inLabel && localName.equalsIgnoreCase("LABEL")) {
						inLabel = false;
					}

					if (inSong && localName.equalsIgnoreCase("SONG")) {
						inSong = false;
						
						String album = albumBuilder.toString();
						String label = labelBuilder.toString();

						data[0] = titleBuilder.toString();
						data[1] = artistBuilder.toString();
						data[2] = albumBuilder.toString();
						
						// For example, an empty ALBUM with LABEL X gives the album X, while a
						// non-empty ALBUM wins.
						if((album == null || "".equalsIgnoreCase(album)) && (label != null && !"".equalsIgnoreCase(label))) {
							data[2] = labelBuilder.toString();
						}
					}
				}

				@Override
				public void characters(char ch[], int start, int length) throws SAXException {
					if (inArtist) {
						for (int i = 0; i < length; i++) {
							artistBuilder.append(ch[start + i]);
						}
					} else if (inTitle) {
						for (int i = 0; i < length; i++) {
							titleBuilder.append(ch[start + i]);
						}
					} else if (inAlbum) {
						for (int i = 0; i < length; i++) {
							albumBuilder.append(ch[start + i]);
						}
					} else if (inLabel) {
						for (int i = 0; i < length; i++) {
							labelBuilder.append(ch[start + i]);
						}
					}
				}
			};
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handler matches local names, which only a namespace-aware parser reports.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();

			// Refuse external entities in the downloaded feed where the parser allows it
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch(SAXException ignored) {
				// Feature not supported by this parser
			}
			
			xr.setContentHandler(handler);
			xr.parse(new InputSource(stream));
			
			rv = RadioStreamPlayer.SongInfo.create(data[0], data[1], data[2]);
		} catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch(SAXException se) {
			se.printStackTrace();
		} catch(IOException ioe) {
			ioe.printStackTrace();
		} finally {
			//Close the stream in every case
			if(stream != null) {
				AppUtils.closeQuietly((Closeable) stream);
			}
		}
		
		return rv;
	}
	
}
