package com.selsavia.drivers.general;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.core.services.AbstractCustomerDisplay;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.drivers.DriverStarter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class CustomerDisplayDriverSerial extends AbstractCustomerDisplay {

    private static final int DEFAULT_SIZE = 20;
    private int baudRate = 9600;
    private String portName = strings[ 1 ];
    private String initBytes = null;

    private static final byte[] CLEAR_BYTES = new byte[ 40 ];
    private static final String LINE_FEED = new String( new byte[] {(byte) 0x1B, (byte) 0x14} );
    private static String startString = new String( new byte[] {(byte) 0x1B, (byte) 0x00} );
    private SerialPort serialPort;
    private CommPortIdentifier portIdentifier;
    private OutputStream outputStream;

    /**
     *
     * @param deviceName String
     * @param eventCallbacks EventCallbacks
     * @throws JposException           */
    public synchronized void open( String deviceName,
                                   EventCallbacks eventCallbacks ) throws JposException {
        // a script function may override the start sequence
        try {
            String o = (String) NPSProcessor.executeFunction(
                    strings[ 10 ],
                new Object[] {((customerDisplayDriverClass == null ? (customerDisplayDriverClass = classForName(strings[ 12 ])) : customerDisplayDriverClass).getName())},
                (stringClass == null ? (stringClass = classForName(strings[ 8 ])) : stringClass), false);
            if( null != o ) {
                startString = o;
            }
        } catch( Exception e ) {
            e.printStackTrace( System.out );
        }

        Map<String, Parameter> props = JposEntryRegistryHelper.getInitialConfiguration( deviceName );
        DriverStarter.startDriver();
        portName = getParameterValueAsString( props, strings[ 7 ], portName );
        baudRate = getParameterValueAsInt( props, strings[ 9 ], baudRate );
        initBytes = getParameterValueAsString( props, strings[ 11 ], initBytes );
        Arrays.fill( CLEAR_BYTES, (byte) 0x20 );
    }

    /**
     * Opens and configures the serial port, sends the init bytes and clears the display.
     *
     * @param timeout int
     * @throws JposException
     */
    public synchronized void claim( int timeout ) throws JposException {
        try {
            portIdentifier = CommPortIdentifier.getPortIdentifier( portName );
        } catch( NoSuchPortException e ) {
            throw new JposException(
                -1,
                I18nMessage.getInstance().getErrorMessage( strings[ 2 ], new String[] {portName} ));
        }

        // the SerialPort object for exclusive two-way communication                      
        try {
            serialPort = (SerialPort) portIdentifier.open( strings[ 5 ], timeout );
        } catch( PortInUseException e ) {
            // Throw a JPOS exception to the caller because the port is in use
            throw new JposException(
                -1,
                I18nMessage.getInstance().getErrorMessage( strings[ 3 ] ), e );
        }
        try {
            // Configure the serial port to control the hardware's serial port      
            serialPort.setSerialPortParams(
                baudRate,
                SerialPort.DATABITS_8,
                SerialPort.STOPBITS_1,
                SerialPort.PARITY_NONE );

            serialPort.setDTR( true );
            serialPort.setRTS( true );
            serialPort.setFlowControlMode( SerialPort.FLOWCONTROL_NONE );

            // Get an OutputStream from the serial port to write to the hardware                      
            outputStream = serialPort.getOutputStream();
            sendInitBytes();

        } catch( UnsupportedCommOperationException e ) {
            // ignored
        } catch( IOException e ) {
            throw new JposException(
                -1,
                I18nMessage.getInstance().getErrorMessage( strings[ 4 ] ), e );
        }
        clearText();
    }

    /**
     * Sends the configured '|'-separated byte codes to the display.
     *
     * @throws IOException          */
    private void sendInitBytes() throws IOException {

        if( initBytes != null ) {

            String[] codesString = StringHelper.splitOnChar( initBytes, '|' );

            byte[] codes = new byte[ codesString.length ];

            for( int i = 0; i < codesString.length; i++ ) {
                codes[ i ] = (byte) Integer.decode( codesString[ i ] ).intValue();
            }
            if( codes.length > 0 ) {
                write( codes );
            }
        }
    }

    /**
     *
     * @throws JposException          */
    public void clearText() throws JposException {
        try {
            write( CLEAR_BYTES );
        } catch( IOException e ) {
            throw new JposException(
                -1,
                I18nMessage.getInstance().getErrorMessage( strings[ 6 ] ), e );
        }
    }

    public final String getPortName() {
        return portName;
    }

    public final int getbaudRate() {
        return baudRate;
    }

    /**
     * Displays the first two lines of the text, each padded or cut to the display width.
     *
     * @param string String
     * @param row int
     * @throws JposException
     */
    public void displayText( String string,
                             int row ) throws JposException {
        String[] lines = string.split( "\n" );
        try {
            for( int i = 0; i < lines.length; i++ ) {
                if( lines[ i ].length() > DEFAULT_SIZE ) {
                    lines[ i ] = lines[ i ].substring( 0, DEFAULT_SIZE );
                }
                lines[ i ] = lines[ i ] + StringHelper.replicate( " ", DEFAULT_SIZE - lines[ i ].length() );
            }

            byte[] temp = new byte[ lines.length > 1 ? startString.length() + lines[ 0 ].getBytes( getEncoding() ).length + lines[ 1 ].getBytes( getEncoding() ).length + LINE_FEED.length() : startString.length() + lines[ 0 ].getBytes( getEncoding() ).length + (new byte[ DEFAULT_SIZE ]).length + LINE_FEED.length() ];
            int len = lines[ 0 ].getBytes( getEncoding() ).length;
            Arrays.fill( temp, (byte) 0x20 );
            byte[] start = (startString.concat( lines[ 0 ] )).getBytes( getEncoding() );
            System.arraycopy( start, 0, temp, 0, start.length - startString.length() > len ? len + startString.length() : start.length );
            System.arraycopy( LINE_FEED.getBytes(), 0, temp, len + startString.length(), LINE_FEED.length() );
            if( lines.length > 1 ) {
                byte[] end = lines[ 1 ].getBytes( getEncoding() );
                System.arraycopy( end, 0, temp, startString.length() + len + LINE_FEED.length(), end.length > len ? len : end.length );
            }

            write( temp );
        } catch( UnsupportedEncodingException e ) {
            throw new JposException(
                -1,
                I18nMessage.getInstance().getErrorMessage( strings[ 4 ] ), e );
        } catch( IOException e ) {
            throw new JposException(
                -1,
                I18nMessage.getInstance().getErrorMessage( strings[ 13 ] ), e );
        }
    }

    /**
     * Releases the port and forgets its identifier.
     *
     * @throws JposException
     */
    public synchronized void close() throws JposException {
        release();
        portIdentifier = null;
    }

    /**
     * Closes the serial port and its output stream.
     *
     * @throws JposException
     */
    public synchronized void release() throws JposException {
        if( outputStream != null ) {
            try {
                serialPort.close();
                outputStream.close();
                serialPort = null;
                outputStream = null;
            } catch( IOException e ) {
                throw new JposException(
                    -1,
                    I18nMessage.getInstance().getErrorMessage( strings[ 0 ] ), e );
            } catch( NullPointerException npe ) {
                npe.printStackTrace( System.out );
            }
        }
    }

    /**
     *
     * @param b byte[]
     * @throws IOException          */
    protected final void write( byte[] b ) throws IOException {
        if( b != null && outputStream != null ) {
            outputStream.write( b );
        }
    }

    static Class customerDisplayDriverClass;

    static Class stringClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException classNotFound) {
            throw new NoClassDefFoundError(classNotFound.getMessage());
        }
    } 
    private static String[] strings = {
             decodeString(decodeChars("<,,e,.~0D\u0004HV(6&C%$k/C-Ua\u001FXzcX*hP/*j/\u0002Qz$")), 
             decodeString(decodeChars("1y,,&JK\u0004\u0014\b8E+NfXW2")), 
             decodeString(decodeChars("<n;- ,3\u0011JA\u001B6K+#T")), 
             decodeString(decodeChars("\u00002^<>\u001D_f}o1\u001B]zy>r%Z{m&O%s\u00031Xx|e<\fQbsx\u001D,\u001DYfy")), 
             decodeString(decodeChars("\u0003+^-+&\r\\qs\u0003\")_T}5P+8T\u001D(k.(m%k#")), 
             decodeString(decodeChars("\u0001+A;+ ,JK\u001E1w\u001A\u001D:D/\u001A*Oc\u001F")), 
             decodeString(decodeChars("3??dT^-\u001D\\as*2S\u0006LP\u0013\u000f%K/7Q%2R\u000630^,?")), 
             decodeString(decodeChars("-K0>>/REQ")), 
             decodeString(decodeChars("\u001E.A?+")), 
             decodeString(decodeChars(";>\\.?&\u000E")), 
             decodeString(decodeChars("\u000E.O+=.<\\")), 
             decodeString(decodeChars("\u001E<\\28+4C\u001DRg/\u00153\u001C")), 
             decodeString(decodeChars("\u001E'M-'H?I@AK5><dF]\t0")), 
             decodeString(decodeChars("\u001F\"J=;>;\u000EJH\u0011=; ^04(\";w1(.#3")) 
     }; 

     private static char[] decodeChars(String s) { 
          char[] chars = s.toCharArray(); 
          if (chars.length == 1) 
               (chars)[0] = (char) ((chars)[0] ^ 64); 
          return chars; 
     } 

     private static String decodeString(char[] chars) { 
          int limit = chars.length; 
          char[] ac = chars; 
          for (int i = 0; i < limit; ++i) 
               ac[i] = (char) (ac[i] ^ ((i % 5) == 0? '"': (i % 5) == 1? '_': (i % 5) == 2? 'Y': (i % 5) == 3? ')': '@')); 
          return new String(ac).intern(); 
     } 

}
