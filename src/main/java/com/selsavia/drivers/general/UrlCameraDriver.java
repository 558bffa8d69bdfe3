/*
 * Provides a JavaPOS image-capture service that downloads a picture over HTTP, either straight
 * from a configured camera URL or from an external service that pairs each picture with a car id.
 * open reads the configuration and must run before any capture, because it sets the URL, the
 * authorization value, the camera id and the external service URL. captureRawImage runs readImage
 * on a worker thread and waits on that thread's mutex for up to the timeout. readImage picks its
 * path from externalEnabled, the external URL and carId, all of which directIO can change between
 * captures. In external mode, a pending car id is fetched directly and then cleared; otherwise the
 * car id comes from a response header and that car is acknowledged.
 */
package com.selsavia.drivers.general;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.unrecoverable.ConfigRepositoryException;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractImageCapture;
import com.selsavia.arch.util.types.Base64;
import com.selsavia.newprod.core.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import jpos.JposException;
import jpos.services.EventCallbacks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UrlCameraDriver extends AbstractImageCapture {
   private static final Log LOG;
   public static final String PARAM_URL;
   public static final String PARAM_USER;
   public static final String PARAM_PWD;
   private URL url;
   /**
    * Stays null unless both user and password are non-empty; only the direct-URL path in readImage
    * sends it as a request property.
    */
   private String authorization;
   public static final String PARAM_ID;
   private static final String PARAM_EXTERNAL_TECHNOLOGY_URL;
   /**
    * Set only by directIO command 0; readImage uses the external service only when this is true
    * and the external URL is non-empty.
    */
   private boolean externalEnabled = false;
   private String externalTechnologyUrl;
   private String cameraId;
   /**
    * -1 means no car is pending; a positive value makes the next external readImage fetch by this
    * id, after which it is reset to -1.
    */
   private int carId = -1;
   static Class driverClass;
   private static String[] strings;

   /**
    * Calls super.open first, then reads the configuration; getParam throws
    * ConfigRepositoryException when the ID or URL parameter is missing, while the external URL,
    * user and password may be absent.
    */
   public void open(String logicalName, EventCallbacks callbacks) throws JposException {
      super.open(logicalName, callbacks);
      Map config = JposEntryRegistryHelper.getInitialConfiguration(logicalName);
      this.externalTechnologyUrl = getParam(config, PARAM_EXTERNAL_TECHNOLOGY_URL, false);
      this.cameraId = getParam(config, PARAM_ID, true);
      String urlValue = getParam(config, PARAM_URL, true);

      try {
         this.url = new URL(urlValue);
      } catch (Exception e) {
         // A malformed URL is reported as a configuration error naming the URL parameter; the
         // parse exception itself is not attached.
         throw new ConfigRepositoryException(strings[8], new String[]{PARAM_URL});
      }

      String user = getParam(config, PARAM_USER, false);
      String password = getParam(config, PARAM_PWD, false);
      // Missing credentials become empty strings so the length checks below cannot throw.
      if (user == null) {
         user = "";
      }

      if (password == null) {
         password = "";
      }

      // For example, a user with an empty password leaves authorization null, so no credential
      // property is sent at all.
      if (user.length() != 0 && password.length() != 0) {
         this.authorization = strings[7] + new String(Base64.encode(new StringBuffer().append(user).append("").append(password).toString().getBytes()));
      }

   }

   /**
    * Errors are logged or swallowed rather than thrown, so the result may hold an empty array and
    * carId -1; a missing or non-numeric car-id header also leaves -1 with a warning.
    */
   private PictureResponse fetchCarPicture() throws IOException, ProtocolException {
      ByteArrayOutputStream picture = new ByteArrayOutputStream(8192);
      byte[] buffer = new byte[1024 * 4];
      int responseCarId = -1;

      try {
         URL requestUrl = new URL(this.externalTechnologyUrl + strings[16] + this.cameraId);
         HttpURLConnection connection = HttpHelper.openConnection(requestUrl, strings[2], strings[5], 0);
         String header = connection.getHeaderField(strings[19]);
         if (header == null) {
            LOG.warn(strings[18]);
         } else {
            try {
               responseCarId = Integer.parseInt(header);
            } catch (NumberFormatException e) {
               LOG.warn(strings[17] + header + strings[15], e);
            }
         }

         InputStream input = connection.getInputStream();
         int read;

         // Copies the body in 4 KB reads into a buffer that starts at 8 KB and grows as needed,
         // until read returns -1 at end of stream.
         while((read = input.read(buffer)) != -1) {
            picture.write(buffer, 0, read);
         }

         input.close();
         if (connection != null) {
            try {
               connection.disconnect();
            } catch (Exception e) {
            }
         }
      } catch (MalformedURLException e) {
         LOG.error(strings[4], e);
      } catch (IOException e) {
         LOG.error(strings[6], e);
      } catch (Exception e) {
      }

      return new PictureResponse(picture.toByteArray(), responseCarId);
   }

   /**
    * getResponseCode forces the request to be sent, and the body is never read; failures are
    * logged, not propagated.
    */
   private void acknowledgeCar(int acknowledgedCarId) throws IOException, ProtocolException {
      try {
         URL requestUrl = new URL(this.externalTechnologyUrl + strings[9] + acknowledgedCarId);
         HttpURLConnection connection = HttpHelper.openConnection(requestUrl, strings[2], strings[5], 0);
         connection.getResponseCode();
         if (connection != null) {
            try {
               connection.disconnect();
            } catch (Exception e) {
            }
         }
      } catch (MalformedURLException e) {
         LOG.error(strings[4], e);
      } catch (IOException e) {
         LOG.error(strings[6], e);
      } catch (Exception e) {
      }
   }

   private PictureResponse fetchPictureByCarId() {
      ByteArrayOutputStream picture = new ByteArrayOutputStream(8192);
      byte[] buffer = new byte[1024 * 4];

      try {
         // The URL joins the pending carId and the cameraId; the response reports this.carId even
         // when the download failed, so a positive id can arrive with an empty picture.
         URL requestUrl = new URL(this.externalTechnologyUrl + strings[3] + this.carId + strings[1] + this.cameraId);
         HttpURLConnection connection = HttpHelper.openConnection(requestUrl, strings[2], strings[5], 0);
         InputStream input = connection.getInputStream();
         int read;

         while((read = input.read(buffer)) != -1) {
            picture.write(buffer, 0, read);
         }

         input.close();
         if (connection != null) {
            try {
               connection.disconnect();
            } catch (Exception e) {
            }
         }
      } catch (MalformedURLException e) {
         LOG.error(strings[4], e);
      } catch (IOException e) {
         LOG.error(strings[6], e);
      } catch (Exception e) {
      }

      return new PictureResponse(picture.toByteArray(), this.carId);
   }

   /**
    * Returns null on timeout, after interrupting the worker; a worker exception becomes
    * JposException code 111 with it as the cause, and a received response wins over both.
    */
   public PictureResponse captureRawImage(int timeout) throws JposException {
      UrlCameraDriver.ImageCaptureThread thread = new UrlCameraDriver.ImageCaptureThread(this);
      synchronized(thread.mutex) {
         // Starting inside the synchronized block means the worker's notifyAll cannot run before
         // wait releases the monitor, so the wake-up is never lost.
         thread.start();

         try {
            // Per Object.wait, a timeout of 0 waits without limit; an interrupt ends the wait
            // early and falls through to the same result checks.
            thread.mutex.wait(timeout);
         } catch (InterruptedException e) {
         }
      }

      if (thread.response != null) {
         return thread.response;
      } else if (thread.error != null) {
         throw new JposException(111, strings[0], thread.error);
      } else {
         thread.interrupt();
         return null;
      }
   }

   /**
    * For example, after directIO(1, null, "42") carId is 42, so this call fetches car 42 and
    * resets carId to -1, and the next call takes the header path instead.
    */
   private PictureResponse readImage() throws IOException {
      if (this.externalEnabled && this.externalTechnologyUrl != null && this.externalTechnologyUrl.length() > 0) {
         PictureResponse response;
         if (this.carId > 0) {
            LOG.debug(strings[14] + this.carId);
            response = this.fetchPictureByCarId();
            this.carId = -1;
            return response;
         } else {
            LOG.debug(strings[12]);
            response = this.fetchCarPicture();
            LOG.debug(strings[11] + response.getCarId());
            // Only a valid id with a non-empty picture is acknowledged, so a failed download
            // leaves the car unacknowledged on the service.
            if (response.getCarId() > 0 && response.getCarPicture() != null && response.getCarPicture().length > 0) {
               this.acknowledgeCar(response.getCarId());
            }

            if (response.getCarId() <= 0) {
               LOG.error(strings[10]);
            }

            return response;
         }
      } else {
         // Unlike the external path, I/O exceptions here propagate to the worker thread, which
         // records them as the capture error.
         InputStream input = null;
         ByteArrayOutputStream picture = new ByteArrayOutputStream(8192);
         byte[] buffer = new byte[1024 * 4];
         int read = 0;

         try {
            URLConnection connection = this.url.openConnection();
            if (this.authorization != null) {
               connection.setRequestProperty(strings[13], this.authorization);
            }

            input = connection.getInputStream();

            while((read = input.read(buffer)) != -1) {
               picture.write(buffer, 0, read);
            }

            return new PictureResponse(picture.toByteArray(), -1);
         } finally {
            // If opening the connection or stream threw, input is still null; the resulting
            // NullPointerException from close is caught here so the original exception keeps
            // propagating.
            try {
               input.close();
            } catch (Exception e) {
            }

         }
      }
   }

   /**
    * The value is read from a Parameter wrapper; a missing required name throws
    * ConfigRepositoryException naming it, and a missing optional one yields null.
    */
   private static String getParam(Map config, String name, boolean required) {
      Parameter parameter = (Parameter)config.get(name);
      if (parameter == null) {
         if (required) {
            throw new ConfigRepositoryException(strings[21], new String[]{name});
         } else {
            return null;
         }
      } else {
         return parameter.getValue();
      }
   }

   /**
    * Command 0 sets externalEnabled from whether object equals a fixed string, then continues into
    * command 1, which parses object as the pending car id. A non-numeric or null object leaves
    * carId unchanged. Every command is then passed on to the superclass.
    */
   public void directIO(int command, int[] data, Object object) throws JposException {
      switch(command) {
      case 0:
         this.externalEnabled = strings[20].equals(object);
         // falls through
      case 1:
         try {
            this.carId = Integer.parseInt((String)object);
         } catch (NumberFormatException e) {
         }
      }

      super.directIO(command, data, object);
   }

   /**
    * Turns the checked ClassNotFoundException into NoClassDefFoundError; the static initializer
    * uses it once and caches the result in driverClass for the logger.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // XOR-decodes an obfuscated string literal.
   private static char[] decodeChars(String value) {
      // Only single-character input is changed here, by XOR with 114; longer input is returned
      // unchanged for decode to process.
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 114);
      }

      return chars;
   }

   private static String decode(char[] chars) {
      // Each character is XORed with a key chosen by its index mod 5, from 11, 72, 20, 58 and 114;
      // for example, index 7 gives 7 % 5 = 2, so key 20. The result is interned.
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 11;
            break;
         case 1:
            key = 72;
            break;
         case 2:
            key = 20;
            break;
         case 3:
            key = 58;
            break;
         default:
            key = 114;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

   static {
      // The decoded table is assigned to strings before LOG is created, and every method that
      // indexes strings runs only after class initialization.
      String[] decoded = new String[22];
      PARAM_URL = decode(decodeChars(""));
      PARAM_PWD = decode(decodeChars(""));
      PARAM_USER = decode(decodeChars(""));
      PARAM_ID = decode(decodeChars(""));
      PARAM_EXTERNAL_TECHNOLOGY_URL = decode(decodeChars(""));
      decoded[0] = decode(decodeChars(""));
      decoded[1] = decode(decodeChars(""));
      decoded[2] = decode(decodeChars(""));
      decoded[3] = decode(decodeChars(""));
      decoded[4] = decode(decodeChars(""));
      decoded[5] = decode(decodeChars(""));
      decoded[6] = decode(decodeChars(""));
      decoded[7] = decode(decodeChars(""));
      decoded[8] = decode(decodeChars(""));
      decoded[9] = decode(decodeChars(""));
      decoded[10] = decode(decodeChars(""));
      decoded[11] = decode(decodeChars(""));
      decoded[12] = decode(decodeChars(""));
      decoded[13] = decode(decodeChars(""));
      decoded[14] = decode(decodeChars(""));
      decoded[15] = decode(decodeChars(""));
      decoded[16] = decode(decodeChars(""));
      decoded[17] = decode(decodeChars(""));
      decoded[18] = decode(decodeChars(""));
      decoded[19] = decode(decodeChars(""));
      decoded[20] = decode(decodeChars(""));
      decoded[21] = decode(decodeChars(""));
      strings = decoded;
      LOG = LogFactory.getLog(driverClass == null ? (driverClass = loadClass(decode(decodeChars("")))) : driverClass);
   }

   /**
    * It is an inner class, so each instance belongs to a driver; carId is -1 when no car is
    * associated with the picture.
    */
   public class PictureResponse {
      private byte[] picture;
      private int carId;

      PictureResponse(byte[] picture, int carId) {
         this.picture = picture;
         this.carId = carId;
      }

      public byte[] getCarPicture() {
         return this.picture;
      }

      public int getCarId() {
         return this.carId;
      }
   }

   /**
    * A fresh thread is used for each capture; the worker writes response or error, and the caller
    * reads them after its wait on mutex ends.
    */
   private static class ImageCaptureThread extends Thread {
      private final Object mutex;
      private UrlCameraDriver.PictureResponse response;
      private Exception error;
      private final UrlCameraDriver owner;
      /**
       * Holds its own decoded table, separate from the outer class's strings, for the thread name
       * and the warning message.
       */
      private static String[] strings = new String[]{decode(decodeChars("")), decode(decodeChars(""))};

      private ImageCaptureThread(UrlCameraDriver owner) {
         super(strings[1]);
         this.owner = owner;
         this.mutex = new Object();
      }

      public void run() {
         try {
            this.response = this.owner.readImage();
         } catch (Exception e) {
            this.error = e;
            UrlCameraDriver.LOG.warn(strings[0], e);
         } catch (Throwable t) {
            this.error = new Exception(strings[0], t);
            UrlCameraDriver.LOG.warn(strings[0], t);
         } finally {
            // Wakes the caller waiting in captureRawImage.
            synchronized(this.mutex) {
               this.mutex.notifyAll();
            }
         }
      }

      /**
       * The same scheme as the outer class, but here a single character is XORed with 41.
       */
      private static char[] decodeChars(String value) {
         char[] chars = value.toCharArray();
         if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 41);
         }

         return chars;
      }

      private static String decode(char[] chars) {
         for(int i = 0; chars.length > i; ++i) {
            int key;
            // Keys by index mod 5 are 126, 5, 70, 72 and 41; for example, index 3 uses key 72.
            switch(i % 5) {
            case 0:
               key = 126;
               break;
            case 1:
               key = 5;
               break;
            case 2:
               key = 70;
               break;
            case 3:
               key = 72;
               break;
            default:
               key = 41;
            }

            chars[i] = (char)(chars[i] ^ key);
         }

         return (new String(chars)).intern();
      }
   }
}
