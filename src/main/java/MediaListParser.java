/*
 * Reads an XML catalog with a pull parser and adds one item to the list for each media element
 * deeper than depth 1. When isAlbum is true that item is a FolderItem; otherwise the MIME type
 * picks a movie, image or blank placeholder item. Any text node equal to "Bad Request" aborts
 * parsing with a RuntimeException. Build the parser with the stream and the list, then call parse,
 * which reads events until end of document and gives its loader to every item.
 */
import java.io.InputStream;

/**
 * Reads media files from xml download of file
 * catalog.  Media is returned as catalog nodes and folder nodes.
 */
public class MediaListParser
{
	public InputStream input;
	public ItemList listener;
    public String[] supportedMimeTypes = {"image/jpeg", "image/png", "video/mp4", "video/3gpp" };
	public MediaListParser(InputStream stream, ItemList list)
	{
		input = stream;
		listener = list;
	}	
	public void parse(ImageLoader loader)
	{
		XmlParser xpp = new XmlParser();
		XmlUtil.setInput(xpp, input);
		int eventType;

		String currentParent = "0";
		
		// event types: 1 = end of document, 2 = start tag, 4 = text
		while ((eventType = XmlUtil.nextEvent(xpp)) != 1) 
		{
			if (eventType == 2) 
			{
				String element = xpp.getName();
				if (element.equals( "album" ) || (element.equals( "media" ) && xpp.getDepth() <= 1))
				{
					currentParent = XmlUtil.getAttribute(xpp, "parentId");
				}
				if (element.equals( "media" ) && xpp.getDepth() > 1 )
				{
					boolean isFolder = isAlbum(xpp);
					// The albumId attribute is passed as the item's parentId and the id attribute
					// as its own id. Folders take their title from name and media from mediaName,
					// both entity-decoded. Missing mimeType, id and name attributes default to
					// empty strings.
					GalleryItem item = createItem(loader,	XmlUtil.getAttribute(xpp ,"albumId") ,
									XmlUtil.getAttributeOrDefault(xpp ,"mimeType", "")  ,
									XmlUtil.getAttributeOrDefault(xpp ,"id", "")  ,
																  isFolder ? 
									TemplateUtils.decodeEntities(XmlUtil.getAttributeOrDefault(xpp ,"name", "")) :
									TemplateUtils.decodeEntities(XmlUtil.getAttributeOrDefault(xpp ,"mediaName", "")), 
									isFolder );
					
					listener.add(item);
				}
			}
						
			else if (eventType == 4)
			{
			 	if(xpp.getText().equals("Bad Request"))
                {
                    throw new RuntimeException("Bad Request");
                }
			}
		}
	}
	
	/**
	 * Any RuntimeException from reading isAlbum is treated as false, so that element becomes a
	 * media item.
	 */
	private boolean isAlbum(XmlParser xpp)
    {
        try
        {
            return XmlUtil.getBooleanAttribute(xpp, "isAlbum");
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    private GalleryItem createItem(ImageLoader loader, String parentId, String mimeType, String albumId, String name, boolean isFolder)
    {
        return isFolder ? new FolderItem(loader, albumId, parentId, name, mimeType) : createMediaItem(loader, parentId, albumId, name, mimeType);
    }
    
    private GalleryItem createMediaItem(ImageLoader loader, String parentId, String mediaId, String name, String mimeType)
    {
        // unsupported media types are replaced by a placeholder item
        if(!isSupportedMimeType(mimeType)){
            return new BlankGalleryItem();
        }
        
        // Only the two supported video types become MovieMediaItem; the image types fall through
        // to GalleryItem.
        if(mimeType.equals("video/mp4") || mimeType.equals("video/3gpp"))
        {
            return new MovieMediaItem(loader, parentId, mediaId, name, mimeType);
        }

        return new GalleryItem(loader, parentId, mediaId, name, mimeType);
    }

    private boolean isSupportedMimeType(String name)
    {  
        // Matching is exact and case-sensitive, so an empty mimeType from a missing attribute
        // matches nothing and yields a blank item.
        for(int i = 0; i < supportedMimeTypes.length ; i ++){
            if(name.equals(supportedMimeTypes[i])){
                return true;
            }
        }

        return false;
        
    }
    
}
