package com.selsavia.drivers;

public abstract class SmartCardDriver extends NewPOSDriver {

    // command IDs
    public final static int SCR_READ_DATA               = 1;
    public final static int SCR_WRITE_DATA              = 2;
    public final static int SCR_ACCESS_LAST_DATA_READ   = 3;
    public final static int SCR_ACCESS_LAST_DATA_WRITTEN= 4;
    public final static int SCR_CANCEL_OPERATION        = 5;

    // event IDs
    public final static int EVT_SCR_DATA_READ          = 1;  // the card was read
    public final static int EVT_SCR_DATA_WRITTEN       = 2;  // the data was written
    public final static int EVT_SCR_OPERATOR_CANCELED  = 3;  // the operation was canceled by an operator
    public final static int EVT_SCR_READ_TIMEOUT       = 4;  // card was not read before the timeout
    public final static int EVT_SCR_WRITE_TIMEOUT      = 5;  // card was not written before the timeout
    public final static int EVT_SCR_CARD_REMOVED       = 6;  // the card was removed
    public final static int EVT_SCR_WRITE_ERROR        = 7; // there was an error writing the card
    public final static int EVT_SCR_READ_ERROR         = 8; // there was an error reading the card

    // error IDs
    public final static int ERR_SCR_CARD_REMOVED       = 100;  // the card is no longer there
    public final static int ERR_SCR_OPERATOR_CANCELED  = 101;  // the card transaction was canceled by an operator


    final DriverResponse execCmd(final int cmdID, final String[] args) {
        switch (cmdID) {
            case SCR_READ_DATA:
                return new DriverResponse(readData(getValueAsInt(args, 2, 0), getValueAsInt(args, 3 , 0)), new byte[] {});

            case SCR_WRITE_DATA:
                return new DriverResponse(writeData(getValueAsInt(args, 2, 0), getValueAsStr(args, 3 , ""), getValueAsInt(args, 4 , 0)), new byte[] {});

            case SCR_ACCESS_LAST_DATA_READ:
                final String read = accessLastDataRead();
                return new DriverResponse(0, read != null ? read.getBytes() : null);

            case SCR_ACCESS_LAST_DATA_WRITTEN:
                final String written = accessLastDataWritten();
                return new DriverResponse(0, written != null ? written.getBytes() : null);

            case SCR_CANCEL_OPERATION:
                return new DriverResponse(cancelOperation(), new byte[] {});

            default:
                return FUNCTION_NOT_FOUND;
        }
    }

    public final int getCategoryId() { return NewPOSDriver.SMARTCARD_ID; }

    public abstract int readData(int data, int timeout);

    public abstract int writeData(int data, String param, int timeout);

    public abstract int cancelOperation();

    public abstract String accessLastDataWritten();

    public abstract String accessLastDataRead();

    public abstract int getLastError();

}
