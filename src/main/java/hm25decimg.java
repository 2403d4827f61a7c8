/*
 * Lets an AWT Component build an image from bytes held in memory by standing in as a URL
 * connection. Its stream and content type come from that array, and equals is the entry point that
 * sets these fields and creates the image.
 */
import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import sun.awt.image.URLImageSource;

public class hm25decimg extends URLConnection
{

   public InputStream is;
   public String contentType;

   public hm25decimg()
   {
      super(null);
   }

   /* Takes {image type, image bytes, URL, component}, stores the created
      image in slot 0 and clears the other slots */
   public final boolean equals(Object obj)
   {

      if (obj instanceof URLConnection)
         return super.equals(obj);

      // Any argument other than a URLConnection must be an Object[] of at least four slots in that
      // order, or the casts throw.
      Object o[] = (Object[])obj;
      int imgtype = ((Integer)o[0]).intValue();
      byte[] imgarr = (byte[])o[1];
      url = (URL)o[2];

      if (imgtype != 1 && imgtype != 0)
      {
         // image type unknown
         if (imgarr[0] == 'G')  // G from GIF87 or GIF89
            imgtype = 0;
         else
            imgtype = 1;
      }

      contentType = (imgtype == 1) ? "image/jpeg" : "image/gif";

      is = new ByteArrayInputStream(imgarr);
      try {
      // Slot 0 is cleared first so that it holds null if image creation throws.
      o[0] = null;
      o[0] = ((Component)o[3]).createImage(new URLImageSource(this));
      } catch (Exception e) {}
      // The inputs are removed from the caller's array, and the result is always false.
      o[3] = null;
      o[2] = null;
      o[1] = null;
      return false;
   }

   public final InputStream getInputStream()
   {
      return is;
   }

   public final String getContentType()
   {
      return contentType;
   }

   public final void connect()
   {
   }


}
