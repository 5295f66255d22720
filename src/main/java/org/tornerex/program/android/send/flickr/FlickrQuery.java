package org.tornerex.program.android.send.flickr;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.tornerex.android.xml.XMLNode;
import org.tornerex.android.xml.XMLReader;
import org.tornerex.program.android.send.flickr.authenticator.FlickrAuthenticator;

/**
 * Static helpers for Flickr REST queries and photo upload. Every public method reports failure by
 * returning null or false rather than throwing.
 */
public class FlickrQuery {

   /**
   **********************************************************************************************
   ** Gets the username from Flickr. Returns null if things go wrong.
   **********************************************************************************************
   **/
   public static String getUsername() {
      try {
         // Without stored credentials no request is made.
         if (!FlickrAuthenticator.credentialsKnown()) {
            return null;
         }

         JSONObject json = queryServer(GlobalConstants.API_URL + "/services/rest/?method=flickr.test.login");
         JSONObject jsonUser = json.getJSONObject("user");
         JSONObject jsonUsername = jsonUser.getJSONObject("username");
         // The reply is expected as user.username._content. A missing object throws and is caught
         // below, returning null. A null reply from queryServer ends the same way. A missing
         // _content gives null directly.
         return jsonUsername.optString("_content",null);
      }
      catch (Throwable t) {
      }
      return null;
   }


   /**
   **********************************************************************************************
   ** Sends a request to the Flickr server and gets the response. Returns null if things go wrong
   **********************************************************************************************
   **/
   public static String postServer(HttpPost request) {
      try {
         DefaultHttpClient httpClient = new DefaultHttpClient();
         // A new client is built for every call. The request is sent exactly as given, so the
         // caller must have signed it already.
         HttpResponse response = httpClient.execute(request);
         int responseCode = response.getStatusLine().getStatusCode();

         // Any status other than 200 falls through to return null.
         if (responseCode == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            String responseMessage = EntityUtils.toString(entity);

            // only want the text from the <rsp tag onwards, so cut out everything before it
            int rspPosition = responseMessage.indexOf("<rsp");
            // A reply that has no "<rsp" gives null rather than the raw text.
            if (rspPosition > 0 && responseMessage.length() >= rspPosition) {
               responseMessage = responseMessage.substring(rspPosition);
            }
            else {
               return null;
            }

            return responseMessage;
         }
      }
      catch (Throwable t) {
      }
      return null;
   }


   /**
   **********************************************************************************************
   ** Sends a request to the Flickr server and gets the response. Returns null if things go wrong
   **********************************************************************************************
   **/
   public static JSONObject queryServer(String url) {
      try {
         if (!FlickrAuthenticator.credentialsKnown()) {
            return null;
         }

         // Signing rewrites the query string, so it must happen before the HttpGet is built from
         // the URL.
         url = FlickrAuthenticator.signRequest(url);
         HttpGet request = new HttpGet(url);
         DefaultHttpClient httpClient = new DefaultHttpClient();
         HttpResponse response = httpClient.execute(request);
         int responseCode = response.getStatusLine().getStatusCode();

         if (responseCode == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            String responseMessage = EntityUtils.toString(entity);

            // only want the text after the opening bracket, so cut out everything before it
            int bracketPosition = responseMessage.indexOf('(') + 1;
            // When there is no '(' indexOf gives -1, so bracketPosition is 0 and null is returned.
            // Otherwise only the text after the first '(' is parsed.
            if (bracketPosition > 1 && responseMessage.length() >= bracketPosition) {
               responseMessage = responseMessage.substring(bracketPosition);
            }
            else {
               return null;
            }

            // Text that is not valid JSON throws here and is caught below, returning null.
            return new JSONObject(responseMessage);
         }
      }
      catch (Throwable t) {
      }
      return null;
   }


   /**
   **********************************************************************************************
   ** Uploads the specified photo to Flickr, returns true if successful or false on failure.
   **********************************************************************************************
   **/
   public static boolean uploadPhoto(byte[] image, String title, String description, String tags, String visibility, String safety, String contentType) {
      try {
         if (!FlickrAuthenticator.credentialsKnown()) {
            return false;
         }

         // An unrecognised visibility, safety or contentType keeps these defaults: nothing
         // visible, hidden 1, safety 1, content type 1. A null value for any of the three throws
         // and the method returns false.
         boolean visible_public = false;
         boolean visible_friends = false;
         boolean visible_family = false;
         int safety_level = 1; // 1 = safe, 2 = moderate, 3 = restricted
         int content_type = 1; // 1 = photo, 2 = screenshot, 3 = other
         // hidden stays 1 only for "public" or an unrecognised visibility. Every other recognised
         // visibility sets it to 2.
         int hidden = 1;

         if (visibility.equals("public")) {
            visible_public = true;
            visible_friends = true;
            visible_family = true;
            hidden = 1;
         }
         else if (visibility.equals("friends")) {
            visible_public = false;
            visible_friends = true;
            visible_family = false;
            hidden = 2;
         }
         else if (visibility.equals("family")) {
            visible_public = false;
            visible_friends = false;
            visible_family = true;
            hidden = 2;
         }
         else if (visibility.equals("friends_family")) {
            visible_public = false;
            visible_friends = true;
            visible_family = true;
            hidden = 2;
         }
         else if (visibility.equals("private")) {
            visible_public = false;
            visible_friends = false;
            visible_family = false;
            hidden = 2;
         }

         if (safety.equals("safe")) {
            safety_level = 1;
         }
         else if (safety.equals("moderate")) {
            safety_level = 2;
         }
         else if (safety.equals("restricted")) {
            safety_level = 3;
         }

         if (contentType.equals("photo")) {
            content_type = 1;
         }
         else if (contentType.equals("screenshot")) {
            content_type = 2;
         }
         else if (contentType.equals("other")) {
            content_type = 3;
         }

         // build the message entity
         MultipartEntity request = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

         String fileName = generatePhotoFilename();
         ByteArrayBody filebody = new ByteArrayBody(image,"image/jpeg",fileName);
         request.addPart("photo",filebody);

         String uploadURL = GlobalConstants.API_URL + "/services/upload/?";

         // first keeps a '&' from following the '?' directly. Title, description and tags are only
         // sent when non-null and non-empty, URL-encoded so that a '&' or '=' in them stays theirs.
         boolean first = true;
         if (title != null && !title.equals("")) {
            if (!first) {
               uploadURL += "&";
            }
            uploadURL += ("title="+URLEncoder.encode(title,"UTF-8"));
            first = false;
         }

         if (description != null && !description.equals("")) {
            if (!first) {
               uploadURL += "&";
            }
            uploadURL += ("description="+URLEncoder.encode(description,"UTF-8"));
            first = false;
         }

         if (tags != null && !tags.equals("")) {
            if (!first) {
               uploadURL += "&";
            }
            uploadURL += ("tags="+URLEncoder.encode(tags,"UTF-8"));
            first = false;
         }

         // The fixed parameters always follow, so a separator is needed whenever an optional one
         // was added. For a title only: "?title=X&is_public=...".
         if (!first) {
            uploadURL += "&";
         }

         // For "public" this gives is_public=1&is_friend=1&is_family=1. For "private" all three
         // are 0.
         uploadURL += ("is_public=" + (visible_public?1:0) + "&is_friend=" + (visible_friends?1:0) + "&is_family=" + (visible_family?1:0));
         uploadURL += ("&safety_level="+safety_level+"&content_type="+content_type+"&hidden="+hidden);

         // sign the set of parameters in the request, then move them from the URL into the multipart entity
         uploadURL = FlickrAuthenticator.signRequest(uploadURL);
         // After this the URL has no query part. The POST goes to the bare upload address, and
         // every parameter, including those added by signing, travels as a text part beside
         // "photo".
         uploadURL = convertUrlToMultipart(uploadURL,request);
         HttpPost httpRequest = new HttpPost(uploadURL);
         httpRequest.setEntity(request);
         String response = postServer(httpRequest);

         XMLNode node = null;

         try {
            // Success is only reported when the root element's stat attribute is "ok". Any
            // exception while reading the reply ends in false.
            node = XMLReader.read(response);
            if (node != null) {
               String status = node.getAttribute("stat");
               if (status != null && status.equals("ok")) {
                  return true;
               }
            }
         }
         catch (Throwable t) {
         }
      }
      catch (Throwable t) {
      }
      return false;
   }


   /**
   **********************************************************************************************
   ** Generates the filename used for the photo on Flickr, based on the time and date
   **********************************************************************************************
   **/
   public static String generatePhotoFilename() {
      Calendar rightNow = Calendar.getInstance();
      // Calendar.MONTH counts from 0, hence the + 1, and nothing is zero-padded. A March day gives
      // month 3, and 9:05:07 gives "_9.5.7", so the name ends like "-3-14_9.5.7.jpg".
      String dateNow = "" + rightNow.get(Calendar.YEAR) + "-" + (rightNow.get(Calendar.MONTH) + 1) + "-" + rightNow.get(Calendar.DATE);
      String timeNow = "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "." + rightNow.get(Calendar.MINUTE) + "." + rightNow.get(Calendar.SECOND);
      return (dateNow + timeNow + ".jpg");
   }


   /**
   **********************************************************************************************
   ** Moves the query parameters of the URL into the multipart entity, and returns the URL
   ** without its query parameters.
   **********************************************************************************************
   **/
   public static String convertUrlToMultipart(String url, MultipartEntity request) {
      // The URL must contain '?'. Otherwise position is -1 and substring(0,-1) throws
      // StringIndexOutOfBoundsException.
      int position = url.indexOf('?');

      String parameters = url.substring(position + 1);
      String[] parameterPairs = parameters.split("[&]");

      int arraysize = parameterPairs.length;
      for (int i = 0; i < arraysize; i++) {
         String parameterPair = parameterPairs[i];
         int equalsPosition = parameterPair.indexOf('=');
         // Pieces with no '=' or with an empty key are skipped. The value runs from the first '='
         // to the end, so any later '=' stays in it; it is URL-decoded and sent as UTF-8.
         if (equalsPosition > 0) {
            String key = parameterPair.substring(0,equalsPosition);
            String value = parameterPair.substring(equalsPosition + 1);
            try {
               value = URLDecoder.decode(value,"UTF-8");
               request.addPart(key,new StringBody(value,Charset.forName("UTF-8")));
            }
            catch (UnsupportedEncodingException e) {
            }
         }
      }

      return url.substring(0,position);
   }


}
