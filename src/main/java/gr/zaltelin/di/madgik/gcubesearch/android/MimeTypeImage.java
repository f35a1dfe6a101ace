/*
 * Maps a MIME type string to the drawable resource id of the icon shown beside a search result.
 * The constants hold the recognised type prefixes. The single static method tests them in a fixed
 * order and returns the first match, or the unknown icon when none matches.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

public class MimeTypeImage {

	public static final String PDF  = "application/pdf";
	public static final String HTML = "text/html";
	public static final String XML  = "text/xml";
	public static final String GIF  = "image/gif";
	public static final String PNG  = "image/png";
	public static final String JPEG = "image/jpeg";
	public static final String JPG  = "image/jpg";
	public static final String TIFF = "image/tiff";
	public static final String BMP  = "image/bmp";
	public static final String URI  = "text/uri-list";
	public static final String URL  = "text/url";
	public static final String AI   = "application/postscript"; //Adobe Illustrator
	public static final String AVI  = "video/x-msvideo";
	public static final String MOV  = "video/quicktime";
	public static final String MP3  = "audio/mpeg";
	public static final String WAV  = "audio/x-wav";
	public static final String WMV  = "audio/x-ms-wmv";
	public static final String WMA  = "audio/x-ms-wma";
	public static final String DOC  = "application/msword";
	public static final String PPT  = "application/ms-powerpoint";
	public static final String TXT  = "text/plain";
	public static final String XLS  = "application/vnd.ms-excel";
	public static final String ZIP  = "application/zip";
	public static final String RAR  = "application/x-rar-compressed";
	public static final String GZ   = "application/gzip";

	
	
	/**
	 * Each branch trims the input and tests it with startsWith, so parameters after the type still
	 * match: " text/html; charset=UTF-8" trims to a string beginning with text/html and gives the
	 * html icon. Matching is case-sensitive and the first matching branch wins. Any value that
	 * matches no prefix, such as the placeholder "unknown" passed by QuickResults.refresh, falls
	 * through to the unknown icon.
	 */
	public static int getImageResousceid(String mimeType) {
		
		// A null type returns before trim is called, so no NullPointerException is raised here.
		if (mimeType == null) {
			return R.drawable.unknown;
		}
		else if (mimeType.trim().startsWith(PDF)){
			return R.drawable.pdf;				
		}	
		else if (mimeType.trim().startsWith(HTML)){
			return R.drawable.html;				
		}	
		else if (mimeType.trim().startsWith(XML)){
			return R.drawable.xml;				
		}	
		else if (mimeType.trim().startsWith(GIF)){
			return R.drawable.gif;				
		}	
		else if (mimeType.trim().startsWith(PNG)){
			return R.drawable.png;				
		}	
		else if (mimeType.trim().startsWith(JPEG)){
			return R.drawable.jpeg;				
		}
		else if (mimeType.trim().startsWith(JPG)){
			return R.drawable.jpeg;				
		}
		else if (mimeType.trim().startsWith(TIFF)){
			return R.drawable.image_generic;				
		}
		else if (mimeType.trim().startsWith(BMP)){
			return R.drawable.image_generic;				
		}
		else if (mimeType.trim().startsWith(URI)){
			return R.drawable.url;				
		}
		else if (mimeType.trim().startsWith(URL)){
			return R.drawable.html;				
		}		
		else if (mimeType.trim().startsWith(AI)){
			return R.drawable.pdf;				
		}
		else if (mimeType.trim().startsWith(AVI)){
			return R.drawable.video;				
		}
		else if (mimeType.trim().startsWith(MOV)){
			return R.drawable.video;				
		}
		else if (mimeType.trim().startsWith(MP3)){
			return R.drawable.audio;				
		}
		else if (mimeType.trim().startsWith(WAV)){
			return R.drawable.audio;				
		}	
		else if (mimeType.trim().startsWith(WMV)){
			return R.drawable.video;				
		}
		else if (mimeType.trim().startsWith(WMA)){
			return R.drawable.audio;				
		}
		else if (mimeType.trim().startsWith(DOC)){
			return R.drawable.doc;				
		}
		else if (mimeType.trim().startsWith(PPT)){
			return R.drawable.ppt;				
		}
		else if (mimeType.trim().startsWith(TXT)){
			return R.drawable.txt;				
		}
		else if (mimeType.trim().startsWith(XLS)){
			return R.drawable.xls;				
		}
		else if (mimeType.trim().startsWith(ZIP)){
			return R.drawable.zip;				
		}
		else if (mimeType.trim().startsWith(GZ)){
			return R.drawable.zip;				
		}
		else if (mimeType.trim().startsWith(RAR)){
			return R.drawable.zip;				
		}
		else{
			return R.drawable.unknown;
		}
	}
}
